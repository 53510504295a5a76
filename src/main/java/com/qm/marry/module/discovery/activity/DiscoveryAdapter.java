/*
 * RecyclerView adapter that shows each discovery item as a row with a circular icon, a title and a
 * detail line. The list passed to the constructor is kept by reference, so items the owner adds to
 * it are seen on the next count or bind. onBindViewHolder picks either a bundled drawable or a
 * remote icon. It also wires the row background to the click listener, which takes effect only if
 * it is set before rows are bound.
 */
package com.qm.marry.module.discovery.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.discovery.model.QMDiscoverModel;

import java.util.List;

public class DiscoveryAdapter
	extends RecyclerView.Adapter<DiscoveryAdapter.ViewHolder> {
	private OnItemClickLitener mOnItemClickLitener;
	private final List<QMDiscoverModel> mValues;
	
	public DiscoveryAdapter(List<QMDiscoverModel> items) {
		mValues = items;
	}
	
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.fragment_discovery, parent, false);
		return new ViewHolder(view);
	}


	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView discover_title_textView;
		public final TextView discover_detail_textView;
		public final RelativeLayout discovery_item_bg_rl;
		public final SimpleDraweeView discover_imageV;
		public QMDiscoverModel mItem;
		
		public ViewHolder(View view) {
			super(view);
			this.mView = view;
			discover_imageV = view.findViewById(R.id.discover_imageV);
			discover_title_textView = view.findViewById(R.id.discover_title_textView);
			discover_detail_textView = view.findViewById(R.id.discover_detail_textView);
			discovery_item_bg_rl = view.findViewById(R.id.discovery_item_bg_rl);
			
			// With round-as-circle enabled, the drawee is clipped to a circle. The hierarchy is
			// configured once per holder rather than on every bind.
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
			roundingParams.setRoundAsCircle(true);
			discover_imageV.getHierarchy().setRoundingParams(roundingParams);
			
		}
		
		@Override
		public String toString() {
			return "ViewHolder{" +
				"mView=" + mView +
				", mItem=" + mItem +
				'}';
		}

		
	}
	
	
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.mItem = mValues.get(position);
		holder.discover_title_textView.setText(holder.mItem.getTitle());
		holder.discover_detail_textView.setText(holder.mItem.getContent());
		// Items without a local id use their remote icon URI, falling back to the loading
		// placeholder when that is empty. Items with a local id show a bundled drawable resource.
		String local_id = holder.mItem.getLocalId();
		if (TextUtils.isEmpty(local_id)){
			String imageStr = holder.mItem.getIcon();
			if (!TextUtils.isEmpty(imageStr)){
				holder.discover_imageV.setImageURI(imageStr);
			}else {
				holder.discover_imageV.setImageResource(R.drawable.icon_jiazai);
			}
		}else {
			holder.discover_imageV.setImageResource(holder.mItem.getLocalIcon());
		}
		
		
		// The listener is attached only if one exists at bind time. The position is captured when
		// the row is bound, so the click reports the index the row had at its last bind.
		if (mOnItemClickLitener != null) {
			holder.discovery_item_bg_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(v, position, holder.mItem);
				}
			});
		}
	}
	
	@Override
	public int getItemCount() {
		return mValues.size();
	}


	public void setOnItemClickLitener(OnItemClickLitener litener) {
		this.mOnItemClickLitener = litener;
	}
	
	public interface OnItemClickLitener {
		void onItemClick(View view, int pos, QMDiscoverModel item);
	}
	
}
