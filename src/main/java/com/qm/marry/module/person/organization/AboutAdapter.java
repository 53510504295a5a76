/*
 * Adapter for an about screen's RecyclerView. It shows a header row at position 0 with the app
 * name, version and a rounded app icon, followed by one row per JSON item showing its "title".
 * Adapter positions are shifted by one against the item list, because the header takes the first
 * slot. A click listener registered through setOnItemClickLitener is attached to each item row
 * when that row binds.
 */
package com.qm.marry.module.person.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {
    private final List<JSONObject> mValues;

    public AboutAdapter(List<JSONObject> items) {
        mValues = items;
    }

    /**
     * Type 1 marks the header and type 2 every item row; onCreateViewHolder picks the layout from
     * this value.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_about_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_about, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            if (position == 0) {
                String appname = Const.getAppName();
                // The header branch fills only the name, version and icon views, which exist in
                // the header layout.
                holder.about_appname_textview.setText(appname);
                String version_t = "版本号 " + Const.getVersionName();
                holder.about_version_textview.setText(version_t);

                // A fixed 25-unit corner radius is set on the icon's hierarchy each time the
                // header binds.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(25f);
                holder.imageV.getHierarchy().setRoundingParams(roundingParams);
                holder.imageV.setActualImageResource(R.drawable.icon_app_main);
            } else {
                // Adapter position p maps to list index p - 1, e.g. position 1 shows the first
                // JSON item.
                holder.mItem = mValues.get(position - 1);
                // getString throws JSONException when "title" is missing; the catch only logs it,
                // so the row keeps whatever text it had.
                holder.about_item_textview.setText(holder.mItem.getString("title"));

                // Rows bound while no listener is set get no click handler until they bind again.
                if (mOnItemClickLitener != null) {
                    holder.about_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands back the adapter position, header included, not the list
                            // index: the first item reports 1.
                            mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the header; an empty list gives the header
        // alone.
        return mValues == null ? 0 : mValues.size() + 1;
    }

    /**
     * Both layouts use this one holder, which looks up every id. Views absent from the inflated
     * layout come back null, so each holder uses only the fields of its own row type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView about_item_textview;
        public final TextView about_version_textview;
        public final TextView about_appname_textview;
        public final RelativeLayout about_item_bg_rl;
        public final SimpleDraweeView imageV;

        /**
         * The JSON item currently bound; stays null for the header holder.
         */
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            about_item_textview = view.findViewById(R.id.about_item_textview);
            about_version_textview = view.findViewById(R.id.about_version_textview);
            about_appname_textview = view.findViewById(R.id.about_appname_textview);
            about_item_bg_rl = view.findViewById(R.id.about_item_bg_rl);
            imageV = view.findViewById(R.id.about_icon_imageV);
        }

        @Override
        public String toString() {
            return "ViewHolder{" + "mView=" + mView + ", about_item_textview=" + about_item_textview + ", mItem=" + mItem + '}';
        }
    }

    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, JSONObject object);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }
}
