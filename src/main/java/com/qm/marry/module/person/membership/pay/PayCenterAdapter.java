/*
 * A RecyclerView adapter that lists pay types for one commodity. Each row shows the pay type's
 * icon and name, the commodity's price taken from total_fee divided by 100, a fixed "--" discount,
 * and a selected or unselected marker read from the pay type model. Row clicks go to the listener
 * set through setOnItemClickLitener, with the row position and its QMPayTypeModel. The adapter
 * never changes selection itself. A caller that changes a model's selected flag must notify the
 * adapter so that rows rebind and the marker updates.
 */
package com.qm.marry.module.person.membership.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.pay.model.QMPayTypeModel;

import java.util.List;

public class PayCenterAdapter extends RecyclerView.Adapter<PayCenterAdapter.ViewHolder> {

    /**
     * Every row shows the price of this same commodity. Only the pay type varies per row.
     */
    private final CommodityModel _commodityModel;
    /**
     * Kept as the list the caller passed in, so changes the caller makes show after a notify call.
     */
    private final List<QMPayTypeModel> mValues;
    public PayCenterAdapter(List<QMPayTypeModel> items, CommodityModel commodityModel) {
        _commodityModel = commodityModel;
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_pay_center_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.paycenter_paytype_imageV.setImageResource(holder.mItem.getResourceId());
        holder.paycenter_paytype_titleView.setText(holder.mItem.getPayTypeName());
        // Dividing by 100.0 keeps the result fractional. For example, 1990 gives 19.9 and prints
        // "¥19.9", while 2000 prints "¥20.0". Integer division would have dropped the remainder.
        double total_price = _commodityModel.getTotal_fee() / 100.0;
        holder.paycenter_paytype_priceView.setText("¥" + total_price);
        holder.paycenter_paytype_discountView.setText("--");
        if (holder.mItem.isSeleted()) {
            holder.paycenter_paytype_selectImageV.setImageResource(R.drawable.xzfs);
        } else {
            holder.paycenter_paytype_selectImageV.setImageResource(R.drawable.mxz);
        }
        // The click handler is attached only while binding. Rows bound before a listener is set
        // have no handler until they are bound again.
        if (null != mOnItemClickLitener) {
            holder.pay_center_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when this row was bound, together with the
                    // model held by the holder.
                    mOnItemClickLitener.onItemClick(view, position, holder.mItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnItemClickLitener {
        public void onItemClick(View v, int position, QMPayTypeModel payTypeModel);
    }

    private PayCenterAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(PayCenterAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }



    /**
     * Looks up each row's views once, when the row is inflated. mItem is reset on every bind to
     * the pay type the row currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView paycenter_paytype_titleView;
        public final TextView paycenter_paytype_discountView;
        public final TextView paycenter_paytype_priceView;
        public final SimpleDraweeView paycenter_paytype_imageV;
        public final SimpleDraweeView paycenter_paytype_selectImageV;
        public final RelativeLayout pay_center_item_bg_rl;

        public QMPayTypeModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            paycenter_paytype_titleView = (TextView) view.findViewById(R.id.paycenter_paytype_titleView);
            paycenter_paytype_discountView = (TextView) view.findViewById(R.id.paycenter_paytype_discountView);
            paycenter_paytype_priceView = (TextView) view.findViewById(R.id.paycenter_paytype_priceView);
            paycenter_paytype_imageV = (SimpleDraweeView) view.findViewById(R.id.paycenter_paytype_imageV);
            paycenter_paytype_selectImageV = (SimpleDraweeView) view.findViewById(R.id.paycenter_paytype_selectImageV);
            pay_center_item_bg_rl = (RelativeLayout) view.findViewById(R.id.pay_center_item_bg_rl);
        }

    }
}
