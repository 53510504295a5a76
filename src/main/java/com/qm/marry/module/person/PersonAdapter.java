/*
 * Shows the personal-center screen as one RecyclerView list: a profile header at position 0, a row
 * of upload buttons at position 1, and one settings row per JSON entry from position 2 on. Each
 * settings row is section1.get(position - 2), and its "viewType" key picks the row's view type.
 * The holding screen supplies the profile, the sent and read counts and the rows through the
 * constructor or reloadData, and must then call a notify method itself. Taps go back through two
 * listener interfaces: one gets a position and the bound JSON row, the other an upload index from
 * 1 to 3.
 */
package com.qm.marry.module.person;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row count is section1.size() + 2, so the JSON rows are shifted by two fixed leading rows; any
 * index mapping must keep that offset of 2 in step across getItemViewType, onBindViewHolder and
 * getItemCount.
 */
public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; Section1 and Section2 share the same setting
     * layout, so they differ only in type number.
     */
    public static final int View_Type_HeaderImage = 1;
    public static final int View_Type_Section1 = 2;
    public static final int View_Type_Section2 = 3;
    public static final int View_Type_Upload = 4;
    /**
     * Review-state labels shown over the avatar for the matching headimgurl_ok status codes from
     * Const.
     */
    private static String STATUS_MSG_NO_DATA = "无数据";
    private static String STATUS_MSG_INVIEWED = "审核中";
    private static String STATUS_MSG_PASS = "审核通过";
    private static String STATUS_MSG_REJECTED = "审核不通过";
    /**
     * Holds the list reference handed in, not a copy, so later changes to that list show on the
     * next bind.
     */
    private List<JSONObject> section1;
    private UserInfoModel _userInfoModel;
    /**
     * Letter counts shown in the header; _send goes to writeTextView and _read to readTextView.
     */
    private int _send;
    private int _read;
    private OnItemClickLitener mOnItemClickLitener;
    private OnUploadClickLitener mUploadClickLitener;

    /**
     * Note the argument order is read then send, and it is kept the same in reloadData.
     */
    public PersonAdapter(List<JSONObject> section1, UserInfoModel user, int read, int send) {
        this.section1 = section1;
        this._userInfoModel = user;
        this._read = read;
        this._send = send;
    }

    /**
     * Only swaps the fields; nothing is redrawn until the caller calls notifyDataSetChanged or
     * notifyItemChanged.
     */
    public void reloadData(List<JSONObject> section1, UserInfoModel user, int read, int send) {
        this.section1 = section1;
        this._userInfoModel = user;
        this._read = read;
        this._send = send;
    }

    @Override
    public PersonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == View_Type_HeaderImage) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_person, parent, false);
        } else if (viewType == View_Type_Upload) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_person_upload, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_person_setting, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and 1 the upload row; from 2 on, the type comes from the JSON
        // row, so for position 4 it reads section1.get(2).
        if (position > 0) {
            if (position == 1) {
                return View_Type_Upload;
            }
            JSONObject jsonObject = section1.get(position - 2);
            try {
                // getInt throws when the key is missing, which is caught below and ends in type 0.
                int type = jsonObject.getInt("viewType");
                if (type == 1) {
                    return View_Type_Section1;
                } else if (type == 2) {
                    return View_Type_Section2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached for a "viewType" other than 1 or 2 or a missing key.
            return 0;
        }
        return View_Type_HeaderImage;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position == 0) {
            holder.person_name_textview.setText(_userInfoModel.getNickname());
            // Height in pixels of the tip view under the avatar; set to 0 when the avatar has
            // passed review.
            int headerHeight = 30;
            // Shown again on every bind because an earlier bind in the PASS state may have hidden
            // them and fixed the background height.
            holder.header_tip_textview.setVisibility(View.VISIBLE);
            holder.person_status_textview.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams headerParams = holder.person_header_bg_rl.getLayoutParams();
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.person_header_bg_rl.setLayoutParams(headerParams);
            // Only the passed state hides the tip and status label and fixes the background
            // height; a status code that matches none of the four cases leaves the label's earlier
            // text in place.
            if (_userInfoModel.getHeadimgurl_ok() == Const.STATUS_CODE_PASS) {
                holder.header_tip_textview.setVisibility(View.GONE);
                holder.person_status_textview.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = holder.person_header_bg_rl.getLayoutParams();
                layoutParams.height = 520;       //背景高度（像素）
                holder.person_header_bg_rl.setLayoutParams(layoutParams);
                headerHeight = 0;
            } else if (_userInfoModel.getHeadimgurl_ok() == Const.STATUS_CODE_REJECTED) {
                holder.person_status_textview.setText(STATUS_MSG_REJECTED);
            } else if (_userInfoModel.getHeadimgurl_ok() == Const.STATUS_CODE_INVIEWED) {
                holder.person_status_textview.setText(STATUS_MSG_INVIEWED);
            } else if (_userInfoModel.getHeadimgurl_ok() == Const.STATUS_CODE_NO_DATA) {
                holder.person_status_textview.setText(STATUS_MSG_NO_DATA);
            }
            // Applied after the branches so headerHeight is 30 for every state except the passed
            // one.
            holder.header_tip_textview.setHeight(headerHeight);
            // Drawable alpha runs from 0 to 255, so 100 makes the status label's background about
            // 40 percent opaque.
            holder.person_status_textview.getBackground().setAlpha(100);
            // The percent is taken as a fraction: 0.456 becomes Math.round(45.6) = 46, shown as
            // 46%.
            String detailText = "资料已完善度" + Math.round(_userInfoModel.getUserProfilePercent() * 100) + "%，继续查看或编辑";
            holder.person_detail_textview.setText(detailText);
            String imgUrl = _userInfoModel.getHeadimgurl();
            // With an empty URL the image view is left as it was; a set URL is drawn as a circle.
            if (!TextUtils.isEmpty(imgUrl)) {
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setRoundAsCircle(true);
                holder.person_header_imageV.getHierarchy().setRoundingParams(roundingParams);
                holder.person_header_imageV.setImageURI(imgUrl);
            }
            // Appending an empty string turns the int counts into text; setText(int) would instead
            // be read as a resource id.
            holder.writeTextView.setText(_send + "");
            holder.readTextView.setText(_read + "");

            // The listener must be set before binding, because it is only attached here; the
            // header's mItem is never set, so the item argument is null for position 0.
            if (mOnItemClickLitener != null) {
                holder.person_header_bg_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                    }
                });
            }

        } else if (position == 1) {
            // The three buttons report album, voice and video as fixed indexes 1, 2 and 3, which
            // the listener maps to screens.
            if (mUploadClickLitener != null) {
                holder.albulTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUploadClickLitener.onItemClick(v, 1);
                    }
                });
                holder.voiceTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUploadClickLitener.onItemClick(v, 2);
                    }
                });
                holder.videoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUploadClickLitener.onItemClick(v, 3);
                    }
                });
            }
        } else {
            try {
                // mItem is stored on the holder so the click listener below passes the row bound
                // here.
                holder.mItem = section1.get(position - 2);
                // "icon" holds a drawable resource id stored as an int; a missing "icon" or
                // "title" jumps to the catch and leaves the rest of the row unbound.
                holder.person_setting_imageV.setImageResource(holder.mItem.getInt("icon"));
                holder.person_setting_textV.setText(holder.mItem.getString("title"));
                // optString gives "" for a missing key; an empty value clears the detail text a
                // reused row may still show.
                String value = holder.mItem.optString("value");
                if (!TextUtils.isEmpty(value)) {
                    holder.detailTextview.setText(value);
                } else {
                    holder.detailTextview.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The position captured here is the bind-time position, so it includes the offset of
            // 2.
            if (null != mOnItemClickLitener) {
                holder.person_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list still gives 2 rows, the header and the upload row.
        return (section1 == null ? 0 : section1.size()) + 2;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setmUploadClickLitener(OnUploadClickLitener mUploadClickLitener) {
        this.mUploadClickLitener = mUploadClickLitener;
    }

    /**
     * index is the adapter position, so 0 means the header and values from 2 up mean settings
     * rows.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int index, JSONObject item);
    }

    /**
     * index is 1 for album, 2 for voice and 3 for video.
     */
    public interface OnUploadClickLitener {
        void onItemClick(View view, int index);
    }

    /**
     * One holder type for all three layouts: findViewById returns null for ids not in the inflated
     * layout, so only the fields of the matching layout can be used.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView person_name_textview;
        public final TextView person_detail_textview;
        public final TextView header_tip_textview;
        public final SimpleDraweeView person_header_imageV;
        public final TextView person_status_textview;
        public final ImageView person_setting_imageV;
        public final TextView voiceTextView;
        public final TextView videoTextView;
        public final TextView albulTextView;
        public final TextView writeTextView;
        public final TextView readTextView;
        public final TextView detailTextview;
        public final TextView person_setting_textV;
        public final RelativeLayout person_item_bg_rl;
        public final RelativeLayout person_header_bg_rl;

        /**
         * Set only when binding a settings row; stays null in header and upload holders.
         */
        public JSONObject mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            person_name_textview = view.findViewById(R.id.person_name_textview);
            person_detail_textview = view.findViewById(R.id.person_detail_textview);
            header_tip_textview = view.findViewById(R.id.header_tip_textview);
            person_header_imageV = view.findViewById(R.id.person_header_imageV);
            person_status_textview = view.findViewById(R.id.person_status_textview);
            person_setting_imageV = view.findViewById(R.id.person_setting_imageV);
            person_setting_textV = view.findViewById(R.id.person_setting_textV);
            person_item_bg_rl = view.findViewById(R.id.person_item_bg_rl);
            person_header_bg_rl = view.findViewById(R.id.person_header_bg_rl);
            voiceTextView = view.findViewById(R.id.person_voiceTextView);
            videoTextView = view.findViewById(R.id.person_videoTextView);
            albulTextView = view.findViewById(R.id.person_albumTextView);
            writeTextView = view.findViewById(R.id.stamp_WriteTextView);
            readTextView = view.findViewById(R.id.stamp_ReadTextView);
            // Looks up the same id as person_detail_textview; in a settings row this is the view
            // that shows the row's "value".
            detailTextview = view.findViewById(R.id.person_detail_textview);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "mView=" + mView +
                    ", person_name_textview=" + person_name_textview +
                    ", person_detail_textview=" + person_detail_textview +
                    ", header_tip_textview=" + header_tip_textview +
                    ", person_header_imageV=" + person_header_imageV +
                    ", mItem=" + mItem +
                    '}';
        }
    }
}
