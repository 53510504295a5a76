/*
 * Binds AlbumModel items to one grid cell layout registered as item type 1, loading each URL into
 * an image with rounded corners and, only in the own-album mode, overlaying an audit label. The
 * list given to the constructor or to reloadData goes to the base adapter and is also kept in
 * mValues.
 */
package com.qm.marry.module.person.album;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.person.album.model.AlbumModel;

import java.util.List;

public class AlbumAdapter extends BaseMultiItemQuickAdapter<AlbumModel, BaseViewHolder> {

    private final boolean _isTargetUser;

    private List<AlbumModel> mValues;

    public AlbumAdapter(List<AlbumModel> data, boolean isTarget) {
        super(data);

        addItemType(1, R.layout.fragment_album_item);

        mValues = data;

        _isTargetUser = isTarget;
    }

    public void reloadData(List<AlbumModel> data) {
        setList(data);

        mValues = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, AlbumModel item) {

        String url = item.getUrl();

        SimpleDraweeView draweeView = holder.findView(R.id.album_imageV);

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(15f);
        draweeView.getHierarchy().setRoundingParams(roundingParams);
        draweeView.setImageURI(url);

        TextView audit_label = holder.findView(R.id.album_audit_textview);
        // An alpha of 100 out of 255 keeps the label background partly see-through.
        audit_label.getBackground().setAlpha(100);

        // Audit 1 hides the label, 2 shows the in-progress text, and any other value shows the
        // not-passed text. Another user's photos never show the label.
        if (!_isTargetUser) {
            String text = "审核未通过";
            int visible = View.VISIBLE;

            // 1: 审核通过, 2: 审核中, 其他: 审核未通过
            int audit = item.getAudit();
            if (audit == 1) {
                text = "审核通过";
                visible = View.INVISIBLE;
            } else if (audit == 2) {
                text = "审核中";
            }

            audit_label.setVisibility(visible);
            audit_label.setText(text);
        } else {
            audit_label.setVisibility(View.INVISIBLE);
        }

    }


}
