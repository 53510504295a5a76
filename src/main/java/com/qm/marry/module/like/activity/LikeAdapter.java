/*
 * RecyclerView adapter for a list of UserInfoModel rows, each with a round avatar, the nickname
 * and a detail line joined with " | ". LikeFragment creates it once, sets the click listener
 * before attaching it, then swaps lists with reloadData followed by notifyDataSetChanged.
 */
package com.qm.marry.module.like.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.ViewHolder> {

    /**
     * Never null after the constructor, but reloadData stores its argument as is, and getItemCount
     * and onBindViewHolder dereference it.
     */
    private List<UserInfoModel> mValues;
    private OnItemClickLitener mOnItemClickLitener;

    public LikeAdapter(List<UserInfoModel> mValues) {
        this.mValues = mValues == null ? new ArrayList<UserInfoModel>() : mValues;
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards.
     */
    public void reloadData(List<UserInfoModel> mValues) {
        this.mValues = mValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_like, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mItem = mValues.get(position);
        String header = holder.mItem.getHeadimgurl();
        // The avatar is set only for a non-empty URL; otherwise a recycled row drops the last one.
        if (!TextUtils.isEmpty(header)) {
            holder.like_header_imageV.setImageURI(header);
        } else {
            holder.like_header_imageV.setController(null);
        }

        holder.like_name_textView.setText(holder.mItem.getNickname());

        // info
        UserInfoModel model = holder.mItem;
        // Ages under 18 are shown as 18. For example, age 0 shows "18岁" and age 25 shows "25岁".
        int userAge = model.getAge() >= 18 ? model.getAge() : 18;
        String info = "";
        info += userAge + "岁";
        // Each further part is appended only when present. For example, age 30, height 0, province
        // "A" and the other fields empty give "30岁 | A".
        if (model.getHeight() > 0)
            info += " | " + model.getHeight() + "cm";
        // The result is discarded; the constellation is not part of the detail line.
        model.getConstellation();

        String provinceName = model.getProvinceName();
        if (!TextUtils.isEmpty(provinceName))
            info += " | " + provinceName;

        String cityName = model.getCity_name();
        if (!TextUtils.isEmpty(cityName))
            info += " | " + cityName;

        String maritalStatus = model.getMaritalStatus_name();
        if (!TextUtils.isEmpty(maritalStatus))
            info += " | " + maritalStatus;

        String education = model.getEducation_name();
        if (!TextUtils.isEmpty(education))
            info += " | " + education;

        String income = model.getIncome_year_name();
        if (!TextUtils.isEmpty(income))
            info += " | " + income;

        holder.like_detail_textView.setText(info);

        // The listener is attached only if one was set before binding; position is the one
        // captured at bind time.
        if (null != mOnItemClickLitener) {
            holder.like_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickLitener.onItemClick(
                            view, position, holder.mItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, UserInfoModel item);
    }

    /**
     * Holds the row's views, with the avatar set up for round display; mItem is replaced on each
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView like_name_textView;
        public final SimpleDraweeView like_header_imageV;
        public final TextView like_detail_textView;
        public final RelativeLayout like_item_bg_rl;
        public UserInfoModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            like_name_textView = view.findViewById(R.id.like_name_textView);
            like_detail_textView = view.findViewById(R.id.like_detail_textView);
            like_header_imageV = view.findViewById(R.id.like_header_imageV);
            like_item_bg_rl = view.findViewById(R.id.like_item_bg_rl);

            // Round-as-circle makes the avatar draw as a circle.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            like_header_imageV.getHierarchy().setRoundingParams(roundingParams);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "mView=" + mView +
                    ", like_header_imageV=" + like_header_imageV +
                    ", like_name_textView=" + like_name_textView +
                    ", like_detail_textView=" + like_detail_textView +
                    ", mItem=" + mItem +
                    '}';
        }
    }
}
