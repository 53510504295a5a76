/*
 * Binds a list of JSON objects to rows of fragment_infomation_item, putting each object's title
 * and value strings into the row's two text views.
 */
package com.qm.marry.module.login.register;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qm.marry.R;

import java.util.List;

import org.json.JSONObject;

public class ReplenishAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public ReplenishAdapter(List<JSONObject> data) {
        super(R.layout.fragment_infomation_item, data);
    }

    /**
     * optString returns an empty string for a missing key, so a row without a title or value shows
     * blank text instead of failing.
     */
    @Override
    protected void convert(BaseViewHolder holder, JSONObject item) {
        String title = item.optString("title");
        String value = item.optString("value");
        TextView titleTV = holder.findView(R.id.info_title_textV);
        titleTV.setText(title);
        TextView valueTV = holder.findView(R.id.info_value_textV);
        valueTV.setText(value);
    }
}
