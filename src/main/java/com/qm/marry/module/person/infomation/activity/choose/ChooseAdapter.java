/*
 * Binds each row object's title and value strings into the two text views of the list item layout.
 */
package com.qm.marry.module.person.infomation.activity.choose;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qm.marry.R;

import java.util.List;

import org.json.JSONObject;

public class ChooseAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ChooseAdapter(List<JSONObject> data) {
        super(R.layout.fragment_infomation_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        String title = item.optString("title");
        String value = item.optString("value");
        TextView titleTextV = helper.findView(R.id.info_title_textV);
        TextView valueTextV = helper.findView(R.id.info_value_textV);
        titleTextV.setText(title);
        valueTextV.setText(value);

    }
}
