/*
 * Renders the titles of one profile field's options and reports which option the user tapped.
 * onCreateViewHolder inflates a row and looks up its views once. onBindViewHolder fills the row
 * from mValues, colours it by the option's selected flag and stores the model on the holder. The
 * click handler then reads holder.mItem rather than the position, so it always reports the model
 * that the recycled holder was last bound to.
 */
package com.qm.marry.module.alert.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.application.QMConfigModel;

import java.util.List;

/**
 * 完善资料提示：列出某一资料项的全部选项（标题），点中一项即回调该选项。
 * Keeps the caller's list by reference, so notifyDataSetChanged shows the caller's changes.
 */
public class QMInfoAlertAdapter extends RecyclerView.Adapter<QMInfoAlertAdapter.ViewHolder> {

    private final List<QMConfigModel> mValues;

    private IOnclicked mOnItemClickLitener;

    public QMInfoAlertAdapter(List<QMConfigModel> items) {
        mValues = items;
    }

    public void setmOnItemClickLitener(IOnclicked mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_info_alert_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Storing the model on the holder lets the click handler read the current item even after
        // RecyclerView reuses this holder for another position.
        holder.mItem = mValues.get(position);
        holder.info_alert_title_textView.setText(holder.mItem.getTitle());
        // 已选中的选项用主题色标出
        int color = holder.mItem.isSeleted() ? R.color.theme_color : R.color.text_color;
        // ContextCompat turns the colour resource id into an actual colour value; passing the id
        // straight to setTextColor would treat the id itself as a colour.
        holder.info_alert_title_textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));

        // The listener is attached only if one was set before this row is bound.
        if (mOnItemClickLitener != null) {
            holder.info_alert_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads holder.mItem when the tap happens, not when the listener
                    // was made, so a rebound holder reports its newest item.
                    mOnItemClickLitener.onClicked(holder.mItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list size on each call; if the list changes without a notify call,
        // RecyclerView's view of the data falls out of step.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView info_alert_title_textView;
        public final RelativeLayout info_alert_item_bg_rl;
        public QMConfigModel mItem;

        public ViewHolder(View view) {
            super(view);
            // These lookups run only when a holder is created; every later rebind reuses the found
            // views.
            info_alert_title_textView = view.findViewById(R.id.info_alert_title_textView);
            info_alert_item_bg_rl = view.findViewById(R.id.info_alert_item_bg_rl);
        }
    }

    public interface IOnclicked {
        void onClicked(QMConfigModel model);
    }
}
