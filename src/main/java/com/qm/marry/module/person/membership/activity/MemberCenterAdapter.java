/*
 * Feeds a RecyclerView with one row per commodity followed by one footer that holds a grid of
 * permissions. getItemCount adds one slot past the list, getItemViewType marks that last slot as
 * type 3 and the rest as type 2, and onCreateViewHolder inflates the item or footer layout to
 * match. Rows show title, price and subtitle and report clicks through OnItemClickLitener. The
 * footer builds one QMPermissionListAdapter on first bind and sizes the grid to its row count.
 * After reloadData the caller must notify the adapter itself.
 */
package com.qm.marry.module.person.membership.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.model.QMPermissionModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link CommodityModel}.
 */
public class MemberCenterAdapter extends RecyclerView.Adapter<MemberCenterAdapter.ViewHolder> {

    /**
     * Commodities in display order: index i is shown at position i, and the footer sits at
     * position mValues.size().
     */
    private List<CommodityModel> mValues;
    private UserInfoModel _userInfoModel;
    private List<QMPermissionModel> _permissionList;
    /**
     * Built on the first footer bind and kept, so every footer holder shares one grid adapter over
     * _permissionList.
     */
    private QMPermissionListAdapter _permissionAdapter;
    private Context _context;

    public MemberCenterAdapter(List<CommodityModel> items, UserInfoModel userInfoModel, List<QMPermissionModel> permissionList, Context context) {
        mValues = items;
        _userInfoModel = userInfoModel;
        _permissionList = permissionList;
        _context = context;
    }


    /**
     * Swaps the list and the user model without notifying; the caller has to call
     * notifyDataSetChanged afterwards, as the fragment does, or the view keeps stale rows.
     */
    public void reloadData(List<CommodityModel> items, UserInfoModel userInfoModel) {
        mValues = items;
        _userInfoModel = userInfoModel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Here specify the layout style according to viewType
        View viewLayout = null;
        // Type 2 is a commodity row; every other type, here the 3 from getItemViewType, gets the
        // footer layout.
        if (viewType == 2) {
            viewLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_center_item, parent, false);
        } else {
            viewLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_center_footer, parent, false);
        }
        return new ViewHolder(viewLayout);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 commodities the count is 4, so positions 0 to 2 return 2 and position 3 returns
        // 3; with an empty list, position 0 is the footer.
        int lastPosition = getItemCount()-1;
        if (position == lastPosition) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //判断是否最后一条
        int lastPosition = getItemCount()-1;
        if (position == lastPosition) {


            // The grid adapter is created on the first footer bind and set on each holder's grid
            // that lacks it; later binds of the same holder only refresh it.
            if (_permissionAdapter == null) {
                _permissionAdapter = new QMPermissionListAdapter(_permissionList, _context);
            }
            if (holder.center_permission_gridview.getAdapter() != _permissionAdapter) {
                holder.center_permission_gridview.setAdapter(_permissionAdapter);
            } else {
                _permissionAdapter.notifyDataSetChanged();
            }


            // The grid gets a fixed height computed from its row count instead of wrapping its
            // content.
            ViewGroup.LayoutParams params = holder.center_permission_gridview.getLayoutParams();

            // Rows at four cells per row. 10 permissions gives 2.5, ceil 3, height 1200 px. An
            // empty list gives 0, raised to 1 row (400 px). 20 gives 5, capped at 4 rows (1600
            // px).
            double counts = _permissionList.size()/4.0f;
            counts = Math.ceil(counts);
            if (counts <= 0) {
                counts = 1;
            }
            if (counts > 4) {
                counts = 4;
            }
            params.height = (int)counts * 400;// 这里的count就是你要显示的行数
            holder.center_permission_gridview.setLayoutParams(params);
            // Return here so the footer never indexes mValues, whose last index is one short of
            // this position.
            return;
        }

        // Kept on the holder so the click listeners below report the commodity bound now.
        holder.mItem = mValues.get(position);

        holder.center_product_title_textview.setText(holder.mItem.getTitle());
        holder.center_product_price_textview.setText("￥" + holder.mItem.getOriginal_price());
        holder.center_product_describe_textview.setText(holder.mItem.getSubtitle());

        // The row background is wired only if a listener was set before this bind; the buy button
        // below checks for the listener at click time instead.
        if (mOnItemClickLitener != null)
        {
            holder.member_center_item_bg_rl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is the value captured when this row was bound.
                    mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                }
            });
        }

        holder.center_product_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so mValues must be non-null even when empty.
        return mValues.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView center_product_title_textview;
        public final TextView center_product_price_textview;
        public final TextView center_product_describe_textview;
        public final TextView center_product_buy_btn;

        public final GridView center_permission_gridview;

        public final ImageView center_permission_imageV;
        public final TextView center_permission_title_textview;

        public CommodityModel mItem;

        public final RelativeLayout member_center_item_bg_rl;

        /**
         * One holder class serves both layouts; lookups for views the inflated layout lacks return
         * null, so only the fields of the matching layout are used in onBindViewHolder.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;

            center_product_title_textview = view.findViewById(R.id.center_product_title_textview);
            center_product_price_textview = view.findViewById(R.id.center_product_price_textview);
            center_product_describe_textview = view.findViewById(R.id.center_product_describe_textview);
            center_product_buy_btn = view.findViewById(R.id.center_product_buy_btn);

            center_permission_gridview = view.findViewById(R.id.center_permission_gridview);

            center_permission_imageV = view.findViewById(R.id.center_permission_imageV);
            center_permission_title_textview = view.findViewById(R.id.center_permission_title_textview);

            member_center_item_bg_rl = view.findViewById(R.id.member_center_item_bg_rl);

        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "mView=" + mView +
                    ", center_product_title_textview=" + center_product_title_textview +
                    ", center_product_price_textview=" + center_product_price_textview +
                    ", center_product_describe_textview=" + center_product_describe_textview +
                    ", center_product_buy_btn=" + center_product_buy_btn +
                    ", center_permission_gridview=" + center_permission_gridview +
                    ", center_permission_imageV=" + center_permission_imageV +
                    ", center_permission_title_textview=" + center_permission_title_textview +
                    ", mItem=" + mItem +
                    '}';
        }
    }

    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, CommodityModel commodityModel);
    }

    /**
     * Set before the first bind so that every row background gets its click listener.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
