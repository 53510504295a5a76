/*
 * Backs the permission GridView in the member center footer with one cell per QMPermissionModel,
 * each showing its icon and title. Cells are recycled through a ViewHolder kept in each view's
 * tag, so view lookups happen only when a new cell is inflated.
 */
package com.qm.marry.module.person.membership.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.membership.model.QMPermissionModel;

import java.util.List;

public class QMPermissionListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, so changes to it show after notifyDataSetChanged.
     */
    private final List<QMPermissionModel> _dataSource;

    private final Context _context;

    public QMPermissionListAdapter(List<QMPermissionModel> dataSource, Context context)
    {
        _context = context;
        _dataSource = dataSource;
    }

    @Override
    public int getCount()
    {
        return _dataSource.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _dataSource.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an id follows the position, not the entry, when the list
        // changes.
        return position;
    }

    class ViewHolder{
        ImageView imageView;
        TextView titleTextView;
    }
    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        ViewHolder holder;
        if (view == null)
        {
            //获得控件的绑定
            view = LayoutInflater.from(_context).inflate(R.layout.fragment_center_footer_item,null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.center_permission_imageV);
            holder.titleTextView  = view.findViewById(R.id.center_permission_title_textview);
            view.setTag(holder);
        } else {
            // A recycled cell already carries the holder set in the inflate branch.
            holder = (ViewHolder) view.getTag();
        }


        QMPermissionModel model = _dataSource.get(i);
        holder.titleTextView.setText(model.getTitle());
        holder.imageView.setImageResource(model.getResourceId());
        return view;
    }


}
