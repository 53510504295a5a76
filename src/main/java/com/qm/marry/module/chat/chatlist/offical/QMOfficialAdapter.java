/*
 * Binds each QMOfficialModel to a notice row: a fixed system icon, the notice text, the
 * preformatted time string, and a click hint shown only when the notice has a link.
 * BaseQuickAdapter inflates rows from activity_q_m_officalitem and calls convert for each bound
 * item.
 */
package com.qm.marry.module.chat.chatlist.offical;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;

import java.util.List;

public class QMOfficialAdapter extends BaseQuickAdapter<QMOfficialModel, BaseViewHolder> {
    public View.OnClickListener _listener;
    public QMOfficialAdapter(List<QMOfficialModel> data) {
        super(R.layout.activity_q_m_officalitem, data);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, QMOfficialModel model) {
        SimpleDraweeView header = helper.findView(R.id.offical_header_imageV);
        // The same icon is set on every bind whatever the officialType.
        header.setImageResource(R.drawable.system_icon_50x50);

        String text = model.getText();
        TextView content_textview = helper.findView(R.id.offical_content_textview);
        content_textview.setText(text);

        // timeString is filled only through the model's setTime, so a model whose time was never
        // set shows an empty time.
        String timeStr = model.getTimeString();
        TextView time_tv = helper.findView(R.id.offical_time_tv);
        time_tv.setText(timeStr);

        TextView click_tv = helper.findView(R.id.offical_click_tv);
        String link = model.getLink();
        // INVISIBLE keeps the hint's space, so rows with and without links keep the same layout;
        // both branches set visibility because rows are reused.
        if(TextUtils.isEmpty(link)){
            click_tv.setVisibility(View.INVISIBLE);
        }else{
            click_tv.setVisibility(View.VISIBLE);
        }
    }
}
