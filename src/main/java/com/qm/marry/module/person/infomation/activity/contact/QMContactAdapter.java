/*
 * Binds a list of JSONObject rows into an item layout of a label and an editable field, filling
 * them from each row's "title" and "value" keys. A missing key reads as an empty string through
 * optString. getEditTextValue returns the "value" of the row bound most recently, not text typed
 * into any field.
 */
package com.qm.marry.module.person.infomation.activity.contact;

import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qm.marry.R;

import java.util.List;

import org.json.JSONObject;

public class QMContactAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    private String _inputValue;

    public QMContactAdapter(List<JSONObject> data) {
        super(R.layout.activity_q_m_contact_item, data);
    }

    public String getEditTextValue() {
        return _inputValue;
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {

        TextView contact_title_textview = helper.findView(R.id.contact_title_textview);
        EditText contact_value_editText = helper.findView(R.id.contact_value_editText);

        String title = item.optString("title");
        String value = item.optString("value");

        contact_title_textview.setText(title);
        contact_value_editText.setText(value);

        // Overwritten on every bind, so after scrolling this holds whichever row convert handled
        // last.
        _inputValue = value;
    }
}
