/*
 * Binds a list of UserInfoModel profiles to RecyclerView rows, one inflated fragment_destiny card
 * per item. onCreateViewHolder inflates the card and ViewHolder looks up its widgets once;
 * onBindViewHolder then fills them from the model at that position, turning flags and config codes
 * into text through QMConfigCache. The data list is shared state that the constructor or
 * reloadData replaces. An optional OnItemClickLitener receives taps on the card background, with
 * the position and the model.
 */
package com.qm.marry.module.destiny.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ihidea.multilinechooselib.MultiLineChooseLayout;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;

import java.util.ArrayList;
import java.util.List;

public class DestinyAdapter extends RecyclerView.Adapter<DestinyAdapter.ViewHolder>{

    /**
     * Backing list; it may be null, in which case getItemCount reports zero rows.
     */
    private List<UserInfoModel> mDataSource;

    //刷新
    public void reloadData(List<UserInfoModel> dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Callback for taps on a row's card background, given the tapped view, the bind-time position
     * and that row's model.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position, UserInfoModel userInfoModel);
    }

    private OnItemClickLitener mOnItemClickLitener;


    /**
     * Set this before rows are bound, since onBindViewHolder attaches the click handler only when
     * a callback is present.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public DestinyAdapter(List<UserInfoModel> dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_destiny, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mDataSource.get(position);
        // Both holder fields look up name_textview, so the nickname written next replaces this
        // user id on screen.
        holder.mIdView.setText(holder.mItem.getUserId());
        holder.mContentView.setText(holder.mItem.getNickname());



        // Width is zero before the card is laid out, so the cap only applies to rows bound after
        // layout; the image is then at most as tall as it is wide.
        int maxHeight = holder.mheaderImageV.getWidth();
        if (maxHeight>0) {
            holder.mheaderImageV.setMaxHeight(maxHeight);
        }
        Glide.with(holder.mheaderImageV.getContext())
                .load(holder.mItem.getHeadimgurl())
                .placeholder(R.drawable.icon_jiazai)
                .into(holder.mheaderImageV);

        holder.introduce_textview.setText(holder.mItem.getIntroduce());
        holder.location_textview.setText(holder.mItem.getCity_name());


        // Builds a label such as "已认证-身份-房" for a user whose identity and house flags are
        // verified. authFlag stays true only when none of the four flags equals 1, and then the
        // label is hidden but still takes up its space.
        StringBuffer sbAuth = new StringBuffer();
        sbAuth.append("已认证");
        boolean authFlag = true;
        if (holder.mItem.getRealnameAuthentication() == 1) {
            sbAuth.append("-身份");
            authFlag = false;
        }
        if (holder.mItem.getVehicleAuthentication() == 1) {
            sbAuth.append("-车");
            authFlag = false;
        }
        if (holder.mItem.getHouseAuthentication() == 1) {
            sbAuth.append("-房");
            authFlag = false;
        }
        if (holder.mItem.getEducationAuthentication() == 1) {
            sbAuth.append("-学历");
            authFlag = false;
        }
        if (authFlag) {
            holder.auth_textview.setVisibility(View.INVISIBLE);
            holder.auth_textview.setText("");
        }else {
            holder.auth_textview.setVisibility(View.VISIBLE);
            holder.auth_textview.setText(sbAuth);
        }

        // The VIP badge shows only for levels strictly above the normal VIP constant; INVISIBLE
        // keeps the row layout stable.
        if (holder.mItem.getLevels() > Const.USER_LEVEL_NORMAL_VIP) {
            holder.vipImageV.setVisibility(View.VISIBLE);
        }else {
            holder.vipImageV.setVisibility(View.INVISIBLE);
        }

        // 期望结婚时间
        String marry_title = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRIAGE_TIME, holder.mItem.getMarriageTime()).getTitle();
        // An empty config title hides the marriage icon and leaves the text empty; otherwise the
        // title gets the 期望结婚 prefix.
        if (!TextUtils.isEmpty(marry_title)) {
            marry_title = "期望结婚:" + marry_title;
            holder.mMarrytime_imagev.setVisibility(View.VISIBLE);
        }else {
            holder.mMarrytime_imagev.setVisibility(View.INVISIBLE);
        }
        holder.mMarrytime_textview.setText(marry_title);



        // Clears tags left on the recycled view before new ones are built.
        holder.textview_list_layout.removeAllViews();
        List list = new ArrayList<>();
        // Each pass appends one tag and pushes the growing list, so the layout ends with age,
        // height and income. For example, age 28 and height 0 give "28岁" then "--".
        for (int i = 0 ; i < 3 ; i ++) {
            if (i == 0) {
                list.add(holder.mItem.getAge() + "岁");
            }else if (i == 1) {
                String str = holder.mItem.getHeight() + "cm";
                if (holder.mItem.getHeight() <= 0) {
                    str = "--";
                }
                list.add(str);
            }else if (i == 2) {
                String income = "--";
                // An income code with no matching config entry shows "--".
                QMConfigModel config = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INCOME, holder.mItem.getIncome_year());
                if (config != null) {
                    income = config.getTitle();
                }
                list.add(income);
            }
            holder.textview_list_layout.setList(list);
        }

        //click
        if (mOnItemClickLitener != null)
        {
            // The listener captures the position and holder passed to this bind, so taps report
            // those values.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mOnItemClickLitener.onItemClick(v,position, holder.mItem);
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    /**
     * Caches the card's child views so binding does no repeated lookups; mItem holds the model
     * last bound into it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public final ImageView mheaderImageV;
        public final ImageView vipImageV;
        public final TextView mMarrytime_textview;
        public final ImageView mMarrytime_imagev;
        public final TextView introduce_textview;
        public final MultiLineChooseLayout textview_list_layout;
        public final TextView auth_textview;
        public final RelativeLayout relativeLayout;
        public final TextView location_textview;
        public UserInfoModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView =  view.findViewById(R.id.name_textview);
            mContentView =  view.findViewById(R.id.name_textview);
            mheaderImageV = view.findViewById(R.id.header_imageV);
            vipImageV = view.findViewById(R.id.vip_imagev);
            mMarrytime_textview = view.findViewById(R.id.marrytime_textview);
            mMarrytime_imagev = view.findViewById(R.id.marrytime_imagev);
            introduce_textview = view.findViewById(R.id.introduce_textview);
            textview_list_layout = view.findViewById(R.id.textview_list_layout);
            auth_textview = view.findViewById(R.id.auth_textview);
            relativeLayout = view.findViewById(R.id.item_bg_rl);
            location_textview = view.findViewById(R.id.location_textview);
        }

        @Override
        public String toString() {
            // Appends the text currently shown in the name view to the default description.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
