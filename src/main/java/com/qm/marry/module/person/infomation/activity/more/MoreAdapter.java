/*
 * Binds each section row to the info-item layout, writing a JSON entry's title and value into two
 * text views. Header rows use the same layout but get no data bound.
 */
package com.qm.marry.module.person.infomation.activity.more;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qm.marry.R;

import java.util.List;

import org.json.JSONObject;

public class MoreAdapter  extends BaseSectionQuickAdapter<MoreSectionModel, BaseViewHolder> {


    public MoreAdapter(List<MoreSectionModel> models) {
        super(R.layout.fragment_infomation_item, models);
        this.setNormalLayout(R.layout.fragment_infomation_item);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, MoreSectionModel item) {
        JSONObject data = item.getObj();
        // optString gives an empty string instead of null when a key is absent, so a row without
        // title or value shows blank text.
        String title = data.optString("title");
        String value = data.optString("value");



            TextView title_textV = helper.findView(R.id.info_title_textV);
            title_textV.setText(title);
            TextView value_textV = helper.findView(R.id.info_value_textV);
            value_textV.setText(value);


    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder helper, MoreSectionModel item) {

    }
}
