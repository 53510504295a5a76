/*
 * Bottom-sheet dialog that lists share targets in a grid and forwards taps to a listener supplied
 * by the caller. newInstance stores the item count in the arguments. onViewCreated reads that
 * count into a ShareAdapter and copies the listener into it, so set_shareItemBlock has to be
 * called before the view is created. The adapter gives positions 0 to 2 fixed titles and icons,
 * and each tap reports its position.
 */
package com.qm.marry.module.person.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qm.marry.R;

public class ShareListDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_ITEM_COUNT = "item_count";
    /**
     * This listener lives only in this instance and is not in the arguments Bundle, so a fragment
     * the system recreates has no listener and its items do not respond to taps.
     */
    private ShareAdapter.OnItemClickLitener _shareItemBlock;

    public void set_shareItemBlock(ShareAdapter.OnItemClickLitener _shareItemBlock) {
        this._shareItemBlock = _shareItemBlock;
    }

    public static ShareListDialogFragment newInstance(int itemCount) {
        final ShareListDialogFragment fragment = new ShareListDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_ITEM_COUNT, itemCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_list_dialog_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast works only if the inflated layout's root view is a RecyclerView; otherwise it
        // throws ClassCastException.
        final RecyclerView recyclerView = (RecyclerView) view;
        // The grid has four columns, so three items fill one row and leave one cell empty.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // getArguments is non-null only when the fragment was built through newInstance.
        ShareAdapter shareAdapter = new ShareAdapter(getArguments().getInt(ARG_ITEM_COUNT));
        shareAdapter.setOnItemClickLitener(_shareItemBlock);
        recyclerView.setAdapter(shareAdapter);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView share_item_textview;

        final ImageView share_item_imageV;

        final RelativeLayout share_item_bg_rl;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_share_item_list_dialog_list_dialog_item, parent, false));
            share_item_textview = itemView.findViewById(R.id.share_item_textview);
            share_item_imageV = itemView.findViewById(R.id.share_item_imageV);
            share_item_bg_rl = itemView.findViewById(R.id.share_item_bg_rl);
        }
    }

    public static class ShareAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * The count is fixed at construction; the title and icon chosen in onBindViewHolder do not
         * depend on it.
         */
        private final int mItemCount;

        ShareAdapter(int itemCount) {
            this.mItemCount = itemCount;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // These defaults, an empty title and the plain WeChat icon, remain for any position
            // past 2.
            int drawableId = R.drawable.umsocial_wechat;
            String titleStr = "";

            if (position == 0) {
                titleStr = "朋友圈";
                drawableId = R.drawable.umsocial_wechat_timeline;

            }else if (position == 1) {
                titleStr = "微信好友";
                drawableId = R.drawable.umsocial_wechat;

            }else if (position == 2) {
                titleStr = "QQ";
                drawableId = R.drawable.umsocial_wechat_favorite;
            }

            holder.share_item_textview.setText(titleStr);
            holder.share_item_imageV.setImageResource(drawableId);

            // Without a listener, no click handler is attached and taps on the item do nothing.
            if (mOnItemClickLitener != null){
                holder.share_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position passed on is the one captured when this holder was bound.
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mItemCount;
        }

        public interface OnItemClickLitener {
            void onItemClick(View view, int position);
        }

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }
    }
}
