/*
 * Binds a list of JSON objects to a RecyclerView, picking one of three row layouts from each
 * object's "viewType" integer: 1 gives a title and value row, 2 a switch row, and any other value
 * a logout row. Switch rows restore their state from Config and write changes back under fixed
 * keys, except the third kind, which only reads its key and forwards changes to an outside
 * listener. Plain rows report taps through OnItemClickLitener, and logout rows report taps through
 * IOnClicked.
 */
package com.qm.marry.module.person.setting.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;

import java.util.List;

import org.json.JSONObject;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    /**
     * The caller's list is stored as is, so the adapter reads whatever that list holds at bind
     * time.
     */
    private final List<JSONObject> mValues;
    /**
     * Receives taps on logout rows. It is checked at tap time, so it can be set after rows are
     * bound.
     */
    private IOnClicked _listener;
    /**
     * Receives changes only from switch rows whose vcId is neither "notification" nor
     * "notification_vibrate".
     */
    private CompoundButton.OnCheckedChangeListener _switchListener;

    public SettingAdapter(List<JSONObject> pItems) {
        mValues = pItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType. A missing "viewType" field reads as 0 and gets the
        // logout layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_setting_item, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_setting_switch_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_setting_logout_item, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // getString in the logout branch throws when "title" is missing. The exception is caught
        // here and printed, and the row keeps whatever text it showed before.
        try {
            // Stored on the holder so that click callbacks read the item last bound to this row.
            holder.mItem = mValues.get(position);
            final int viewType = holder.mItem.optInt("viewType");
            if (viewType == 1) {
                holder.setting_title_textview.setText(holder.mItem.optString("title"));
                holder.setting_value_textview.setText(holder.mItem.optString("value"));

                // Checked at bind time. Rows bound before setOnItemClickLitener is called get no
                // click handler until they are bound again.
                if (mOnItemClickLitener != null) {
                    holder.setting_item_bg_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickLitener.onItemClick(v, position, holder.mItem);
                        }
                    });
                }

            } else if (viewType == 2) {
                final String vcId = holder.mItem.optString("vcId");
                boolean isOn;
                // A recycled holder still carries the listener of the row it showed before.
                holder.setting_switch.setOnCheckedChangeListener(null);
                // The vcId picks the preference key, and each key defaults to true. "notification"
                // maps to open_sound, "notification_vibrate" to open_vibrate, and any other id,
                // including a missing one read as "", maps to open_yuanfen.
                if (vcId.equals("notification")) {
                    isOn = Config.getBoolean("open_sound", true);
                    holder.setting_switch.setChecked(isOn);
                } else if (vcId.equals("notification_vibrate")) {
                    isOn = Config.getBoolean("open_vibrate", true);
                    holder.setting_switch.setChecked(isOn);
                } else {
                    isOn = Config.getBoolean("open_yuanfen", true);
                    holder.setting_switch.setChecked(isOn);
                }

                // Row height is 150 when the item has no "value" text and 210 when it has some,
                // which leaves room for the detail line.
                int height = 150;
                String detail = holder.mItem.optString("value");
                if (!TextUtils.isEmpty(detail)) {
                    holder._detailTextView.setText(detail);
                    height = 210;
                }

                ViewGroup.LayoutParams vParams = holder.switchBgLayout.getLayoutParams();
                vParams.height = height;
                holder.switchBgLayout.setLayoutParams(vParams);

                holder.setting_switch_title_textview.setText(holder.mItem.optString("title"));

                // The listener is attached only after setChecked, so restoring the stored state
                // does not write back to Config or fire _switchListener.
                holder.setting_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (vcId.equals("notification")) {
                            Config.putBoolean("open_sound", isChecked);
                        } else if (vcId.equals("notification_vibrate")) {
                            Config.putBoolean("open_vibrate", isChecked);
                        } else {
                            // Nothing is written to Config on this path. Any saving of
                            // open_yuanfen is up to _switchListener.
                            if (_switchListener != null) {
                                _switchListener.onCheckedChanged(buttonView, isChecked);
                            }
                        }

                    }
                });

            } else {
                // Unlike the optString calls above, getString throws when the key is missing.
                holder.setting_logout_textview.setText(holder
                        .mItem.getString("title"));

                holder.setting_logout_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_listener != null) {
                            _listener.click(holder.mItem);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // optInt returns 0 when the field is missing, which onCreateViewHolder treats as a logout
        // row.
        return mValues.get(position).optInt("viewType");
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public IOnClicked getListener() {
        return _listener;
    }

    public void setListener(IOnClicked value) {
        _listener = value;
    }


    public CompoundButton.OnCheckedChangeListener get_switchListener() {
        return _switchListener;
    }

    public void set_switchListener(CompoundButton.OnCheckedChangeListener _switchListener) {
        this._switchListener = _switchListener;
    }

    /**
     * Looks up every known view id whatever the layout is. Views absent from the inflated layout
     * stay null, and binding only touches the ones that belong to the row's type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView setting_title_textview;
        public final TextView setting_value_textview;
        public final TextView setting_logout_textview;
        public final Switch setting_switch;
        public final TextView _detailTextView;
        public final TextView setting_switch_title_textview;
        public final RelativeLayout setting_item_bg_rl, switchBgLayout;
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            setting_title_textview = view
                    .findViewById(R.id.setting_title_textview);
            setting_value_textview = view
                    .findViewById(R.id.setting_value_textview);
            setting_item_bg_rl = view.findViewById(R.id.setting_item_bg_rl);
            setting_switch_title_textview = view.findViewById(R.id.setting_switch_title_textview);
            setting_switch = view.findViewById(R.id.setting_switch);
            _detailTextView = view.findViewById(R.id.setting_switch_detail_textview);
            setting_logout_textview = view.findViewById(R.id.setting_logout_textview);
            switchBgLayout = view.findViewById(R.id.person_switch_layout);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "mView=" + mView +
                    ", setting_title_textview=" + setting_title_textview +
                    ", setting_value_textview=" + setting_value_textview +
                    ", mItem=" + mItem +
                    '}';
        }
    }

    /**
     * Target for taps on viewType 1 rows, which gets the bound position and JSON item.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, JSONObject object);
    }

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches click handlers only
     * when this is non-null.
     */
    public void setOnItemClickLitener(
            OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Gets the JSON item of the logout row that was tapped.
     */
    public interface IOnClicked {
        void click(JSONObject info);
    }

}
