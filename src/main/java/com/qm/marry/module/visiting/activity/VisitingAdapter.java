/*
 * Binds a list of user profiles into rows of the fragment_like layout, each showing an avatar, a
 * display name and a one-line summary joined with " | ". The list is held by reference and can be
 * swapped with reloadData, which does not notify the view, so callers call notifyDataSetChanged
 * afterwards. Row taps go to the listener set with setOnItemClickLitener, which receives the
 * position and the bound model.
 */
package com.qm.marry.module.visiting.activity;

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

import java.util.List;

public class VisitingAdapter extends RecyclerView.Adapter<VisitingAdapter.ViewHolder> {

    private List<UserInfoModel> mValues;
    private OnItemClickLitener mOnItemClickLitener;

    public VisitingAdapter(List<UserInfoModel> items) {
        mValues = items;
    }

    /**
     * Replaces the list reference only, so the caller must notify the adapter afterwards, as
     * VisitingFragment does.
     */
    public void reloadData(List<UserInfoModel> items) {
        mValues = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_like, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The model is kept on the holder so the click handler reports the same user that was
        // bound to the row.
        holder.mItem = mValues.get(position);

        String headerStr = holder.mItem.getHeadimgurl();
        if (!TextUtils.isEmpty(headerStr)) {
            holder.like_header_imageV.setImageURI(headerStr);
        }

        String displayName = holder.mItem.getNickname();
        // Falls back to the user id when the nickname is null or empty, so a missing nickname
        // shows the id instead.
        if (TextUtils.isEmpty(displayName)) {
            displayName = holder.mItem.getUserId();
        }
        holder.like_name_textView.setText(displayName);

        UserInfoModel item = holder.mItem;
        // Ages below 18, including an unset 0, are shown as 18: getAge() 16 gives "18岁", and 25
        // gives "25岁".
        int age = 18;
        if (item.getAge() >= 18) {
            age = item.getAge();
        }

        // Each later part is appended only when present; for age 25, height 170, no province and a
        // city, the text is "25岁 | 170cm | " followed by the city name.
        String detail = age + "岁";

        // 身高
        if (item.getHeight() > 0) {
            detail = detail + " | " + item.getHeight() + "cm";
        }

        // 星座（暂不显示）
        item.getConstellation();

        // 省份
        if (!TextUtils.isEmpty(item.getProvinceName())) {
            detail = detail + " | " + item.getProvinceName();
        }

        // 城市
        if (!TextUtils.isEmpty(item.getCity_name())) {
            detail = detail + " | " + item.getCity_name();
        }
        if (!TextUtils.isEmpty(item.getMaritalStatus_name())) {
            detail = detail + " | " + item.getMaritalStatus_name();
        }
        if (!TextUtils.isEmpty(item.getEducation_name())) {
            detail = detail + " | " + item.getEducation_name();
        }
        if (!TextUtils.isEmpty(item.getIncome_year_name())) {
            detail = detail + " | " + item.getIncome_year_name();
        }

        holder.like_detail_textView.setText(detail);

        // The listener is attached only if one is already set when the row is bound, so it must be
        // registered before rows are bound; the fragment sets it before setAdapter.
        if (mOnItemClickLitener != null) {
            holder.like_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // mValues must not be null here or in onBindViewHolder.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final SimpleDraweeView like_header_imageV;
        public final TextView like_name_textView;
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

            // The Fresco rounding is set once per holder, so the avatar draws as a circle in every
            // row this holder binds.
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

    //define interface
    public interface OnItemClickLitener {
        /**
         * Receives the tapped row view, the adapter position captured at bind time, and the bound
         * user.
         */
        void onItemClick(View view, int position, UserInfoModel userInfoModel);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
