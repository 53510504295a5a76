/*
 * Backs a photo grid whose cells each show one URL from the list as a rounded, centre-cropped
 * drawee image with a loading placeholder. Cells from index 5 onward also show a translucent "+N
 * More" overlay, where N is the total photo count minus five. Tapping the image, or a visible
 * overlay, passes the cell position to the one registered listener. reloadData only swaps the
 * list, so the caller decides when to refresh the views.
 */
package com.qm.marry.module.profile.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;

import java.util.List;

public class ProfileAlbumAdpter extends BaseAdapter {

    /**
     * Optional; while null, taps on images and overlays do nothing.
     */
    private OnClickListener _listener;
    private Context      _context;
    private List<String> _photos;
    /**
     * The total photo count, which can be larger than the list; only the overlay text uses it.
     */
    private int _totalPhotosCount;

    public void set_listener(OnClickListener _listener) {
        this._listener = _listener;
    }

    ProfileAlbumAdpter(List<String> photos, Context context,int totalPhotosCount) {
        _photos = photos;
        _context = context;
        _totalPhotosCount = totalPhotosCount;
    }

    /**
     * Only the reference changes; nothing here calls notifyDataSetChanged, so visible cells keep
     * their old images until the caller does.
     */
    public void reloadData(List<String> photos){
        _photos = photos;
    }


    @Override
    public int getCount() {
        // A null list yields zero cells, so getView is not called for it.
        return _photos == null ? 0 : _photos.size();
    }

    @Override
    public Object getItem(int position) {
        return _photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // The view is inflated with no parent, and the holder is attached through setTag so
            // recycled views skip the lookups below.
            view = View.inflate(_context, R.layout.fragment_user_profile_album_item, null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.profile_album_item);
            holder._moreTextView = view.findViewById(R.id.profile_album_more_tv);
            // An alpha of 100 out of 255 lets the photo show through the overlay's background.
            holder._moreTextView.getBackground().setAlpha(100);
            // Rounding, placeholder and scale type are set once per inflated view and stay in
            // place when it is recycled.
            RoundingParams roundParams = RoundingParams.fromCornersRadius(10f);
            holder.imageView.getHierarchy().setRoundingParams(roundParams);
            holder.imageView.setActualImageResource(R.drawable.icon_jiazai);
            holder.imageView.getHierarchy().setPlaceholderImage(R.drawable.icon_jiazai);
            holder.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The first five cells never show the overlay. Visibility, text and overlay listener are
        // set on every bind, as a recycled view may have been inflated for another position.
        if (position < 5){
            holder._moreTextView.setVisibility(View.INVISIBLE);
        }else {
            holder._moreTextView.setVisibility(View.VISIBLE);
            // With 12 photos in total, the text is "+7" over "More".
            holder._moreTextView.setText("+"+(_totalPhotosCount-5)+"\nMore");
            holder._moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_listener != null){
                        _listener.onClicked(position);
                    }
                }
            });
        }

        // The guard leaves the previously bound image in place if position is not inside the
        // current list.
        if (position < _photos.size()) {
            String photoUrl = _photos.get(position);
            // An empty URL shows the loading placeholder.
            if (!TextUtils.isEmpty(photoUrl)) {
                holder.imageView.setImageURI(photoUrl);
            } else {
                holder.imageView.setActualImageResource(R.drawable.icon_jiazai);
            }
        }
        // The listener is set again on every bind, so the captured position always matches the
        // cell's current position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null){
                    _listener.onClicked(position);
                }
            }
        });

        return view;
    }

    /**
     * Receives the tapped cell position, whether the tap was on the image or on the overlay.
     */
    public interface OnClickListener{
        public void onClicked(int position);
    }

    /**
     * Cached on each inflated row through its tag.
     */
    class ViewHolder {
        SimpleDraweeView imageView;
        TextView _moreTextView;
    }
}
