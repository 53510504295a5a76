/*
 * Binds a list of JSON rows to verification entries, each row shown with an icon, a title and a
 * status. Each row supplies "regid", which is used directly as a drawable resource id, and also
 * "title", "detail", "auth" and "isShow". A row whose auth is 1 shows "已认证" (verified) in the
 * theme colour with an arrow and its detail text, and its whole box forwards the position and row
 * to the listener. Any other row shows "未认证" (not verified) in red, with no detail and no click
 * handling. Finally, resetLayout sizes the detail container from "isShow".
 */
package com.qm.marry.module.profile.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.List;

import org.json.JSONObject;

public class ProfileAuthAdapter extends BaseAdapter {

    private Context  _context;
    private List<JSONObject> _dataSource;
    private UserInfoModel _userInfoModel;
    /**
     * Public, so a caller can replace it after construction; while null, box taps are ignored.
     */
    public OnClickListener _listener;

    ProfileAuthAdapter(UserInfoModel userInfoModel,Context context,List<JSONObject> dataSource,OnClickListener listener) {
        _userInfoModel = userInfoModel;
        _dataSource = dataSource;
        _context = context;
        _listener = listener;
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged to redraw.
     */
    public void reloadData(List<JSONObject> dataSource){
        _dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return _dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return _dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = View.inflate(_context, R.layout.fragment_user_profile_auth_list_item, null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.profile_auth_iconImageV);
            holder.showTextView = view.findViewById(R.id.profile_auth_showBtn);
            holder.nameTextView = view.findViewById(R.id.profile_auth_nameTextView);
            holder.linearLayout = view.findViewById(R.id.profile_auth_detail_linearlayout);
            holder.auth_detail_textview = view.findViewById(R.id.profile_auth_detail_textview);
            holder.profile_auth_info_bg_rl = view.findViewById(R.id.profile_auth_info_bg_rl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final JSONObject item = _dataSource.get(position);

        // optInt returns 0 when the key is missing, and that value is used as the resource id when
        // the icon is drawn below.
        int imgid = item.optInt("regid");
        String title = item.optString("title");
        String strDetail = item.optString("detail");
        int auth = item.optInt("auth");

        // ">>>" marks line breaks inside the detail, so "A>>>B" is shown as "A", then "B" on the
        // next line.
        if (!TextUtils.isEmpty(strDetail)&&strDetail.contains(">>>")) {
            strDetail = strDetail.replace(">>>", "\n");
        }

        if (TextUtils.isEmpty(strDetail)) {

        } else {
        }
        // A recycled row may still carry the previous row's click listener, detail text and arrow,
        // so these are cleared before binding.
        holder.profile_auth_info_bg_rl.setOnClickListener(null);
        holder.auth_detail_textview.setText("");
        holder.showTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        String authStr;
        // Red is the default for unverified rows; only the verified branch swaps it for the theme
        // colour.
        int color = _context.getResources().getColor(R.color.color_red);
        // Only an auth value of exactly 1 counts as verified; a missing key reads as 0 and falls
        // into the unverified branch.
        if (auth == 1)// 审核通过
        {
            authStr = "已认证";
            color = _context.getResources().getColor(R.color.theme_color);
            Drawable drawable = _context.getResources().getDrawable(R.drawable.xiangshangjiantou);
            // setCompoundDrawables draws using the drawable's own bounds, so they are fixed here
            // at 44 by 48 pixels.
            drawable.setBounds(0, 0, 44, 48);
            holder.showTextView.setCompoundDrawables(null, null, drawable, null); // 设置右边的图片

            // The listener captures this bind's position and row; clearing it above keeps
            // unverified rows from reusing it.
            holder.profile_auth_info_bg_rl.setOnClickListener(new View.OnClickListener() { //整个方框点击
                @Override
                public void onClick(View v) {
                    if (_listener != null){
                        _listener.onclick(position,item);
                    }
                }
            });
            holder.auth_detail_textview.setText(strDetail);
        } else {
            authStr = "未认证";
        }
        holder.showTextView.setText(authStr);
        holder.showTextView.setTextColor(color);
        holder.imageView.setImageDrawable(_context.getResources().getDrawable(imgid));
        holder.nameTextView.setText(title);

        // Runs after every bind, so a recycled row never keeps the previous row's container
        // height.
        resetLayout(holder,item);
        return view;
    }


    /**
     * An "isShow" of true collapses the detail container to height 0; false or missing sizes it to
     * wrap its content.
     */
    private void resetLayout(ViewHolder holder,JSONObject item) {
        boolean isShow = item.optBoolean("isShow");
        ViewGroup.LayoutParams layoutParams = holder.linearLayout.getLayoutParams();
        if (isShow) {
            layoutParams.height = 0;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        holder.linearLayout.setLayoutParams(layoutParams);
    }

    public interface OnClickListener{
        public void onclick(int position,JSONObject item);
    }
    /**
     * Cached on each inflated row through its tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView showTextView;
        TextView nameTextView;
        TextView auth_detail_textview;
        LinearLayout linearLayout;
        RelativeLayout profile_auth_info_bg_rl;        // 布局
    }
}
