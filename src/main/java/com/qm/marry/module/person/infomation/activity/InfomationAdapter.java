/*
 * Feeds a RecyclerView with one header row showing the user's avatar and its review status,
 * followed by one row per JSON entry showing its title and value. getItemViewType marks position 0
 * as type 1 and the rest as type 2, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, offsetting list positions by one. A listener set through
 * setOnItemClickLitener receives row taps with the position and the row's JSON object.
 */
package com.qm.marry.module.person.infomation.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.List;

import org.json.JSONObject;

public class InfomationAdapter extends RecyclerView.Adapter<InfomationAdapter.ViewHolder> {

    /**
     * Row data; each object is read through its title, value and selectedId keys.
     */
    private final List<JSONObject> mValues;
    /**
     * Source of the header's avatar URL and avatar review status.
     */
    private final UserInfoModel _userInfoModel;

    /**
     * Set by setOnItemClickLitener; while null, rows get no click listener.
     */
    private InfomationAdapter.OnItemClickLitener mOnItemClickLitener;


    public InfomationAdapter(List<JSONObject> items, UserInfoModel userInfoModel) {
        _userInfoModel = userInfoModel;
        mValues = items;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Type 1 is the header layout; any other type gets the item layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_infomation_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_infomation_item, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        if (position == 0) {
            String url =_userInfoModel.getHeadimgurl();
            if (!TextUtils.isEmpty(url)) {
                RoundingParams params = RoundingParams.fromCornersRadius(5f);
                params.setRoundAsCircle(true);
                holder.info_header_imageV.getHierarchy().setRoundingParams(params);
                holder.info_header_imageV.setImageURI(url);
            }

            // A value of 1 hides the status label, 2 shows it as pending review, and any other
            // value shows it as rejected.
            if (_userInfoModel.getHeadimgurl_ok()==1){
                holder.info_status_textview.setVisibility(View.INVISIBLE);
            }else if (_userInfoModel.getHeadimgurl_ok()==2){
                holder.info_status_textview.setText("审核中");
                holder.info_status_textview.setVisibility(View.VISIBLE);
            }else {
                holder.info_status_textview.setText("审核不通过");
                holder.info_status_textview.setVisibility(View.VISIBLE);
            }

            // Alpha 100 out of 255 leaves the label background about 39% opaque.
            holder.info_status_textview.getBackground().setAlpha(100);
            // The listener is only attached when it is already set at bind time, so
            // setOnItemClickLitener must be called before rows are bound for taps to work.
            if (null != mOnItemClickLitener) {
                holder.info_header_bg_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Header holders never have mItem assigned, so a header tap passes null as
                        // the model.
                        mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                    }
                });
            }
        }else{
            // Shift past the header: position 3 reads mValues index 2.
            holder.mItem = mValues.get(position-1);

            holder.info_title_textV.setText(holder.mItem.optString("title"));
            holder.info_value_textV.setText(holder.mItem.optString("value"));

            //性别不能修改
            if ("gender".equals(holder.mItem.optString("selectedId"))) {
                 holder.info_accessImageV.setVisibility(View.INVISIBLE);
            }else{
                holder.info_accessImageV.setVisibility(View.VISIBLE);
            }

            if (null != mOnItemClickLitener) {
                holder.info_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header alone.
        return  mValues.size() + 1;
    }

    /**
     * Looks up views from both layouts at once; ids not present in the inflated layout come back
     * null, so header holders only use the header fields and item holders only the item ones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout info_item_bg_rl;
        public final TextView info_title_textV;
        public final TextView info_value_textV;
        public final ImageView info_accessImageV;

        public final RelativeLayout info_header_bg_rl;
        public final SimpleDraweeView info_header_imageV;
        public final TextView  info_status_textview;
        public final TextView  info_tip_textview;
        public final ImageView info_header_setting_accessImageV;

        /**
         * JSON entry last bound to an item holder.
         */
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            info_item_bg_rl = view.findViewById(R.id.info_item_bg_rl);
            info_title_textV = view.findViewById(R.id.info_title_textV);
            info_value_textV = view.findViewById(R.id.info_value_textV);
            info_accessImageV= view.findViewById(R.id.info_accessImageV);

            info_header_bg_rl= view.findViewById(R.id.info_header_bg_rl);
            info_header_imageV= view.findViewById(R.id.info_header_imageV);
            info_status_textview= view.findViewById(R.id.info_status_textview);
            info_tip_textview= view.findViewById(R.id.info_tip_textview);
            info_header_setting_accessImageV=view.findViewById(R.id.info_header_setting_accessImageV);
        }

        @NonNull
        @Override
        public String toString() {
            return "ViewHolder{" +
                    "mView=" + mView +
                    ", info_item_bg_rl=" + info_item_bg_rl +
                    ", info_title_textV=" + info_title_textV +
                    ", info_value_textV=" + info_value_textV +
                    ", info_accessImageV=" + info_accessImageV +
                    ", mItem=" + mItem +
                    '}';
        }
    }

    /**
     * Callback for taps on the header or on an item row.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, JSONObject model);
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.mOnItemClickLitener = listener;
    }

}
