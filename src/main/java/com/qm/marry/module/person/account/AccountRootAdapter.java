/*
 * Adapter for a fixed list built from TITLES. The row count, each row's title and the position
 * passed to the click listener all come from that array's index, so adding a title adds a row. A
 * click on a row's background layout is reported through OnItemClickLitener with that row's
 * position.
 */
package com.qm.marry.module.person.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;

/**
 * 账号与安全的两行固定列表：0 修改密码，1 更换绑定手机。AccountRootFragment 按位置分派点击。
 */
public class AccountRootAdapter extends RecyclerView.Adapter<AccountRootAdapter.ViewHolder> {

    /**
     * Each index is both a row position and the value handed to onItemClick, so reordering this
     * array changes which action a click starts.
     */
    private static final String[] TITLES = {"修改密码", "更换绑定手机"};

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_account_root_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position indexes TITLES directly. It stays in range because getItemCount returns
        // TITLES.length.
        holder.account_root_title_textView.setText(TITLES[position]);

        // The listener is attached only if one was set before this row is bound.
        if (mOnItemClickLitener != null) {
            holder.account_root_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView account_root_title_textView;
        public final RelativeLayout account_root_item_bg_rl;

        public ViewHolder(View view) {
            super(view);
            account_root_title_textView = view.findViewById(R.id.account_root_title_textView);
            account_root_item_bg_rl = view.findViewById(R.id.account_root_item_bg_rl);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int pos);
    }
}
