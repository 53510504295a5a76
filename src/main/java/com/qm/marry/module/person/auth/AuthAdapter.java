/*
 * Binds each verification row's JSON object to the item layout, showing its title, status text and
 * icon.
 */
package com.qm.marry.module.person.auth;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qm.marry.R;

import java.util.List;

import org.json.JSONObject;

public class AuthAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public AuthAdapter(List<JSONObject> data) {
        super(R.layout.activity_auth_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {

        String title = item.optString("title");

        String value = item.optString("value");

        TextView titleTV = helper.findView(R.id.auth_title_textV);
        titleTV.setText(title);

        TextView valueTV = helper.findView(R.id.auth_value_textV);
        valueTV.setText(value);

        ImageView icon = helper.findView(R.id.auth_title_imageV);
        // optInt returns 0 when the icon key is absent, but rows built by AuthActivity always
        // carry a drawable id.
        icon.setImageResource(item.optInt("icon"));
    }
}
