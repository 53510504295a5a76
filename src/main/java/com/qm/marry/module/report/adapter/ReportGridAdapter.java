/*
 * Shows the picked report screenshots as a grid: each cell loads the item's real path into its
 * ImageView with Glide and keeps the ImageView in a ViewHolder tagged on the cell for reuse. The
 * list is held by reference and replaced whole by reloadData, which does not notify the grid, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.qm.marry.module.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;

import java.util.List;

// 举报截图的adapter
public class ReportGridAdapter extends BaseAdapter {

    private Context _context;
    private List<LocalMedia> _dataSource;
    private GridView _gridView;

    class ViewHolder {

        ImageView imageView;
    }

    public ReportGridAdapter(List<LocalMedia> src, Context context) {

        _dataSource = src;
        _context = context;
    }

    // 重新加载数据
    public void reloadData(List<LocalMedia> src) {

        _dataSource = src;
    }

    @Override
    public int getCount() {

        return _dataSource.size();
    }

    @Override
    public Object getItem(int i) {

        return _dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id, so ids follow list order and are not stable across a
        // reload.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LocalMedia localMedia = (LocalMedia)getItem(i);
        String path = localMedia.getRealPath();
        ViewHolder viewHolder = null;

        if (view == null) {

            // attachToRoot is false because the GridView attaches the returned view itself;
            // passing the parent still applies the layout params.
            view = LayoutInflater.from(_context).inflate(R.layout.activity_report_grid_layout, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.imageV);

            view.setTag(viewHolder);
        } else {

            // A recycled cell always carries the holder set on it when it was first inflated.
            viewHolder = (ViewHolder)view.getTag();
        }

        // Glide binds the request to the view's lifecycle, and loading into a reused ImageView
        // replaces the request it held before.
        Glide.with(view)
             .load(path)
             .into(viewHolder.imageView);
        
        return view;
    }
}
