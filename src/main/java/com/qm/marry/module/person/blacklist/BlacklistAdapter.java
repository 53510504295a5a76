/*
 * Binds blacklist entries, each a JSON object read through its "imageURL", "nickName" and
 * "blackTime" keys, to rows of the fragment_blacklist_item layout. Each row shows an avatar loaded
 * with Glide, a name, and a label with the block time. The list is held by reference. reloadData
 * only swaps that reference, so callers must call notifyDataSetChanged afterwards. A long-press
 * listener set before binding is attached to each row's background layout and receives the bound
 * position and item.
 */
package com.qm.marry.module.person.blacklist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.qm.marry.R;

import java.util.List;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy. It must be non-null whenever the RecyclerView asks
     * for the count, because getItemCount reads its size directly.
     */
    private List<JSONObject> mValues;

    private OnItemClickLitener mOnItemClickLitener;

    private OnLongClickLitener mOnLongClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnLongClickLitener(OnLongClickLitener mOnLongClickLitener) {
        this.mOnLongClickLitener = mOnLongClickLitener;
    }

    public BlacklistAdapter(List<JSONObject> items) {
        mValues = items;
    }

    /**
     * Only replaces the list reference and raises no change notification.
     */
    public void reloadData(List<JSONObject> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_blacklist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The bound item is stored on the holder so the long-press callback can hand back the same
        // object.
        holder.mItem = mValues.get(position);

        String url = holder.mItem.getString("imageURL");
        // With a missing or empty URL, no load starts and the image view is cleared.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(holder.blacklist_header_imageV).load(url)
                    .placeholder(R.drawable.icon_jiazai)
                    .into(holder.blacklist_header_imageV);
        } else {
            Glide.with(holder.blacklist_header_imageV).clear(holder.blacklist_header_imageV);
        }

        String name = holder.mItem.getString("nickName");

        // A missing or empty nickname shows as blank text rather than "null".
        if(TextUtils.isEmpty(name)){
            name = "";
        }
        holder.blacklist_name_textView.setText(name);

        String time = holder.mItem.getString("blackTime");

        // A missing time still leaves the label prefix, so the row reads "拉黑时间:" with nothing
        // after it.
        if(TextUtils.isEmpty(time)){
            time = "";
        }

        holder.blacklist_detail_textView.setText("拉黑时间:" + time);

        // The listener is attached only if one is set at bind time. Rows bound before
        // setOnLongClickLitener is called get none until they are bound again.
        if (null != this.mOnLongClickLitener){
            holder.blacklist_item_bg_rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is the one captured when this row was bound. Returning false
                    // reports the long press as not consumed.
                    mOnLongClickLitener.onLongClick(v, position, holder.mItem);
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views by id once per inflated row, so binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView blacklist_header_imageV;
        public final TextView blacklist_name_textView;
        public final TextView blacklist_detail_textView;
        public final RelativeLayout blacklist_item_bg_rl;

        /**
         * Replaced on every bind, so it always refers to the entry this row currently shows.
         */
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            blacklist_header_imageV = view.findViewById(R.id.blacklist_header_imageV);
            blacklist_name_textView = view.findViewById(R.id.blacklist_name_textView);
            blacklist_detail_textView = view.findViewById(R.id.blacklist_detail_textView);
            blacklist_item_bg_rl = view.findViewById(R.id.blacklist_item_bg_rl);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "mView=" + mView +
                    ", blacklist_header_imageV=" + blacklist_header_imageV +
                    ", blacklist_name_textView=" + blacklist_name_textView +
                    ", blacklist_detail_textView=" + blacklist_detail_textView +
                    ", mItem=" + mItem +
                    '}';
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, JSONObject item);
    }

    public interface OnLongClickLitener {
        void onLongClick(View view, int position, JSONObject item);
    }
}
