/*
 * Drives a fixed four-row feedback form. Row 0 holds the content and contact inputs, rows 1 and 2
 * show the customer-service email and working hours, and row 3 holds the submit button. The
 * constructor reads customer-service config entries from QMConfigCache and maps codes 1 to 4 onto
 * QQ, phone, working hours and email. The holder bound at row 0 is kept, so getContent and
 * getContact can read the typed text later. The submit button forwards to the listener the
 * fragment sets.
 */
package com.qm.marry.module.person.feedback.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.function.cache.QMConfigCache;

import java.util.List;

import org.json.JSONObject;

public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.ViewHolder> {

    private String _qq;
    private String _tel;
    private String _workTime;
    private String _email;

    /**
     * Stays null until row 0 has been bound, and until then getContent and getContact throw a
     * NullPointerException.
     */
    private FeedBackAdapter.ViewHolder _holder;

    public String getContent() {
        return this._holder.contentEditText.getText().toString();
    }

    public String getContact() {
        return this._holder.contactEditText.getText().toString();
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public FeedBackAdapter() {
        // When no config list exists, all four fields stay null, so the tip rows show empty
        // values.
        List<QMConfigModel> datas = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Customer_Service);

        if(datas == null){
            return;
        }

        for (QMConfigModel config: datas) {
            // Codes outside 1 to 4 are ignored. If a code appears twice, the later entry
            // overwrites the earlier one.
            if (config.getCode() == 1) {
                this._qq = config.getTitle();
            } else if (config.getCode() == 2) {
                this._tel = config.getTitle();
            } else if (config.getCode() == 3) {
                this._workTime = config.getTitle();
            } else if (config.getCode() == 4) {
                this._email = config.getTitle();
            }
        }
    }

    @Override
    public FeedBackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // These branches must match getItemViewType: type 1 gets the input layout, type 3 the
        // button layout, and everything else the tip layout.
        if(viewType == 1){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_feedback_item, parent, false);
        }else if(viewType == 3){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_feedback_btn_cell, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_feedback_tip_cell, parent, false);
        }

        return new FeedBackAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeedBackAdapter.ViewHolder holder, final int position) {
        // Rows 1 and 2 share the tip layout, and the position alone decides which title and value
        // they show.
        if(position == 0){
            this._holder = holder;
        }else if(position == 1){
            holder.feedback_tip_title_textview.setText("工作邮箱");
            holder.feedback_tip_value_textview.setText(this._email);
        }else if(position == 2){
            holder.feedback_tip_title_textview.setText("工作时间");
            holder.feedback_tip_value_textview.setText(this._workTime);
        }else{
            holder.feedback_commit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 4 whatever the config holds.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 1;
        }else if(position == 3){
            return 3;
        }else{
            return 2;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final EditText contentEditText;
        public final EditText contactEditText;
        public final TextView feedback_tip_value_textview;
        public final TextView feedback_tip_title_textview;
        public final TextView feedback_commit_btn;

        public JSONObject mItem;

        /**
         * Every holder looks up all five ids, and findViewById returns null for ids missing from
         * the inflated layout. Use only the fields that belong to the row's type.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            contentEditText = view.findViewById(R.id.feedback_content_edit);
            contactEditText = view.findViewById(R.id.feedback_contact_edit);
            feedback_tip_value_textview = view.findViewById(R.id.feedback_tip_value_textview);
            feedback_tip_title_textview = view.findViewById(R.id.feedback_tip_title_textview);
            feedback_commit_btn = view.findViewById(R.id.feedback_commit_btn);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick();
    }
}
