/*
 * Binds a list of chat Message objects to rows through the BaseDelegateMultiAdapter multi-type
 * delegate. The constructor's delegate picks an item type from each message's MsgType and whether
 * the current user sent it, and each type id is registered to a send or receive layout. On each
 * bind, convert runs setContent, which shows or hides the time label by comparing with the
 * previous message in the data, loads the circular avatar, fills the type-specific content and
 * wires click listeners, and then setStatus toggles the progress and failure views on the user's
 * own rows. The three callback fields are read inside the click listeners when a tap happens, so a
 * setter called after rows are bound still takes effect.
 */
package com.qm.marry.module.chat.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.chat.bean.FileMsgBody;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.bean.MsgSendStatus;
import com.qm.marry.module.chat.bean.MsgType;
import com.qm.marry.module.destiny.logic.QMDate;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Items are Message objects; row types are small int ids, each mapped to a layout resource in the
 * constructor.
 */
public class ChatAdapterV1 extends BaseDelegateMultiAdapter<Message, BaseViewHolder> {

    /**
     * Minimum gap, in the units returned by QMDate.getMinuteInterval, that makes a message show
     * its own time label; the check uses >=, so with 1 a result of 0 hides the label and 1 or more
     * shows it.
     */
    private final static int DefaultShowTimeInterval = 1;

    //多类型定义
    private static final int TYPE_SEND_TEXT = 1;
    /**
     * Each pair of ids covers one MsgType: the odd id is for messages from the current user and
     * the even id is for messages from the other side.
     */
    private static final int TYPE_RECEIVE_TEXT = 2;

    private static final int TYPE_SEND_IMAGE = 3;
    private static final int TYPE_RECEIVE_IMAGE = 4;

    private static final int TYPE_SEND_VIDEO = 5;
    private static final int TYPE_RECEIVE_VIDEO = 6;

    private static final int TYPE_SEND_FILE = 7;
    private static final int TYPE_RECEIVE_FILE = 8;

    private static final int TYPE_SEND_AUDIO = 9;
    private static final int TYPE_RECEIVE_AUDIO = 10;

    private static final int TYPE_SEND_Wechat = 11;
    private static final int TYPE_RECEIVE_Wechat = 12;

    /**
     * Layout resources paired with the type ids; SEND_Wechat reuses the same sent-text layout as
     * SEND_TEXT.
     */
    private static final int SEND_TEXT = R.layout.item_text_send;
    private static final int RECEIVE_TEXT = R.layout.item_text_receive;

    private static final int SEND_IMAGE = R.layout.item_image_send;
    private static final int RECEIVE_IMAGE = R.layout.item_image_receive;

    private static final int SEND_VIDEO = R.layout.item_video_send;
    private static final int RECEIVE_VIDEO = R.layout.item_video_receive;

    private static final int SEND_FILE = R.layout.item_file_send;
    private static final int RECEIVE_FILE = R.layout.item_file_receive;

    private static final int SEND_AUDIO = R.layout.item_audio_send;
    private static final int RECEIVE_AUDIO = R.layout.item_audio_receive;

    private static final int SEND_Wechat = R.layout.item_text_send;
    /**
     * This layout carries the agree and reject buttons that setContent wires for received
     * MsgType.Wechat rows.
     */
    private static final int RECEIVE_Wechat = R.layout.item_wechat_receive;

    /**
     * setContent increments this only when the gap rule shows a time, not when the first data item
     * shows one by default, and a row that is bound again is counted again.
     */
    private int showTimeInterval;//当前已显示的消息时间间隔的个数

    public interface IHeaderClicked {
        void onClick(Message message);
    }

    /**
     * audioImage is the ivAudio view looked up inside the tapped content layout, so it is null for
     * layouts that do not contain that id.
     */
    public interface IContentClicked {
        void onItemClick(Message message, ImageView audioImage);
    }

    /**
     * The listeners in setContent always pass 0 as messageFrom; isAgree is true from the agree
     * button and false from the reject button.
     */
    public interface IWechatAction {
        void onClick(Message message, int messageFrom, boolean isAgree);
    }

    //回调 聊天内容项单击
    private IContentClicked contentClicked;
    private IHeaderClicked headerClicked;
    /**
     * Read in the agree and reject listeners; while it is null, a tap neither changes the
     * message's wechat status nor calls back.
     */
    private IWechatAction _wechatAction;

    public void setHeaderClicked(IHeaderClicked headerClicked) {
        this.headerClicked = headerClicked;
    }

    public void setContentClicked(IContentClicked contentClicked) {
        this.contentClicked = contentClicked;
    }

    public void setWechatAction(IWechatAction wechatAction) {
        _wechatAction = wechatAction;
    }

    /**
     * The base adapter calls getItemType for each position to choose the row type, and then
     * inflates the layout registered for that id.
     */
    public ChatAdapterV1(int recentConversationType, List<Message> data) {
        setMultiTypeDelegate(new BaseMultiTypeDelegate<Message>() {
            @Override
            public int getItemType(List<? extends Message> data, int position) {
                Message msg = data.get(position);
                // Any messageFrom value other than SSChatMessageFromMe is treated as a received
                // message.
                boolean fromMe = msg.getMessageFrom() == Message.SSChatMessageFromMe ? true : false;//这个消息是否是我的消息
                if (MsgType.TEXT == msg.getMsgType()) {//文本类型
                    return fromMe ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
                } else if (MsgType.IMAGE == msg.getMsgType()) {//图片
                    return fromMe ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
                } else if (MsgType.VIDEO == msg.getMsgType()) {//视频
                    return fromMe ? TYPE_SEND_VIDEO : TYPE_RECEIVE_VIDEO;
                } else if (MsgType.FILE == msg.getMsgType()) {//文件
                    return fromMe ? TYPE_SEND_FILE : TYPE_RECEIVE_FILE;
                } else if (MsgType.AUDIO == msg.getMsgType()) {//音频
                    return fromMe ? TYPE_SEND_AUDIO : TYPE_RECEIVE_AUDIO;
                } else if (MsgType.Wechat == msg.getMsgType()) {//微信
                    // Messages of type MsgType.Wechat from the current user get the sent-text type
                    // and layout; only received ones get the layout with buttons.
                    return fromMe ? TYPE_SEND_TEXT : TYPE_RECEIVE_Wechat;
                }
                return 0;
            }
        });
        // Each addItemType call pairs a type id with the layout inflated for rows of that type.
        getMultiTypeDelegate()
                .addItemType(TYPE_SEND_TEXT, SEND_TEXT)
                .addItemType(TYPE_RECEIVE_TEXT, RECEIVE_TEXT)
                .addItemType(TYPE_SEND_IMAGE, SEND_IMAGE)
                .addItemType(TYPE_RECEIVE_IMAGE, RECEIVE_IMAGE)
                .addItemType(TYPE_SEND_VIDEO, SEND_VIDEO)
                .addItemType(TYPE_RECEIVE_VIDEO, RECEIVE_VIDEO)
                .addItemType(TYPE_SEND_FILE, SEND_FILE)
                .addItemType(TYPE_RECEIVE_FILE, RECEIVE_FILE)
                .addItemType(TYPE_SEND_AUDIO, SEND_AUDIO)
                .addItemType(TYPE_RECEIVE_AUDIO, RECEIVE_AUDIO)
                .addItemType(TYPE_SEND_Wechat, SEND_Wechat)
                .addItemType(TYPE_RECEIVE_Wechat, RECEIVE_Wechat);
    }

    @Override
    protected void convert(BaseViewHolder holder, Message item) {
        // setContent must run on every bind, since it decides the time label from the message
        // before this one in the list.
        setContent(holder, item);
        // setStatus runs after the content is filled, and it only changes views on rows the
        // current user sent.
        setStatus(holder, item);
        setOnClick(holder, item);
    }

    /**
     * 设置消息状态
     *
     * @param holder
     * @param item
     */
    private void setStatus(BaseViewHolder holder, Message item) {
        // This branch keys on getIos_msgType rather than getMsgType: text, voice and video share
        // one visibility rule, and images use another.
        if (item.getIos_msgType() == Message.SSChatMessageTypeText || item.getIos_msgType() == Message.SSChatMessageTypeVoice || item.getIos_msgType() == Message.SSChatMessageTypeVideo) {

            MsgSendStatus sentStatus = item.getSentStatus();

            boolean isSend = item.getMessageFrom() == Message.SSChatMessageFromMe ? true : false;

            // Received rows return here without touching the progress or failure views.
            if (!isSend) {
                return;
            }

            //进度条
            if (sentStatus == MsgSendStatus.SENDING) {
                holder.setVisible(R.id.chat_item_progress, true)
                        .setVisible(R.id.chat_item_fail, false);
            }
            //发送失败
            else if (sentStatus == MsgSendStatus.FAILED) {
                holder.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, true);
            }
            //发送成功
            else if (sentStatus == MsgSendStatus.SENT) {
                holder.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false);
            }
        }
        else if (item.getIos_msgType() == Message.SSChatMessageTypeImage) {

            MsgSendStatus sentStatus = item.getSentStatus();

            boolean isSend = item.getMessageFrom() == Message.SSChatMessageFromMe ? true : false;

            if (!isSend) {
                return;
            }

            //进度条
            if (sentStatus == MsgSendStatus.SENDING) {
                // Unlike the text branch, an image that is still SENDING shows neither the
                // progress view nor the failure view.
                holder.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false);
            }
            //发送失败
            else if (sentStatus == MsgSendStatus.FAILED) {
                holder.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, true);
            }
            //发送成功
            else if (sentStatus == MsgSendStatus.SENT) {
                holder.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false);
            }
        }
    }

    /**
     * 消息内容，时间，头像
     *
     * @param holder
     * @param item
     */
    private void setContent(BaseViewHolder holder, Message item) {
        TextView timeTextVIew = holder.getView(R.id.chat_item_msgTime);

        long messageMilliTimestamp = item.getMsgTime();

        Date date = new Date(messageMilliTimestamp);

        // This formatted stamp is only used for the gap comparison; the label text comes from
        // getTimeStringAutoShort on the Date.
        String msgTimeString = QMDate.StringFromTimeStamp(messageMilliTimestamp);

        timeTextVIew.setText(QMDate.getTimeStringAutoShort(date, true));

        // Reset before deciding, so a Message object that was shown before displays its time only
        // if this bind decides it should.
        item.setShowTime(false);

        // The gap is measured from the message just before this one in the list, so a rebind or
        // scrolling back gives the same label whatever the bind order.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        // Layout positions include header rows, so the header count is subtracted to index
        // getData(); with one header, layout position 3 compares data index 2 against index 1. The
        // first data item gets "", so its time is shown.
        String lastTime = position > 0 ? QMDate.StringFromTimeStamp(getData().get(position - 1).getMsgTime()) : "";

        // TextUtils.isEmpty already covers null and "". An empty value means no earlier message
        // in the list, so the time always shows.
        if (!TextUtils.isEmpty(lastTime) && !"".equals(lastTime)) {
            //间隔不少于一分钟就显示
            if (QMDate.getMinuteInterval(lastTime, msgTimeString) >= DefaultShowTimeInterval) {
                // Example: if getMinuteInterval returns 3 for the previous stamp and this one,
                // then 3 >= 1, the label is shown and the counter goes up by one.
                item.setShowTime(true);
                showTimeInterval = showTimeInterval + 1;
            }
        } else {
            item.setShowTime(true);
        }

        if (item.isShowTime()) {
            // GONE is used rather than INVISIBLE, so a hidden label takes no space in the row.
            timeTextVIew.setVisibility(View.VISIBLE);
        } else {
            timeTextVIew.setVisibility(View.GONE);
        }

        int messageFrom = item.getMessageFrom();

        // Only SSChatMessageFromOther shows the target user's avatar; every other value shows the
        // current user's avatar.
        String avatarUrl = messageFrom == Message.SSChatMessageFromOther ? item.getTargetUser().getHeadimgurl() : item.getCurrentUser().getHeadimgurl();

        SimpleDraweeView headerImageView = holder.getView(R.id.chat_item_header);

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);

        // Round-as-circle takes precedence in Fresco's RoundingParams, so the 5f corner radius
        // does not shape the avatar.
        roundingParams.setRoundAsCircle(true);

        headerImageView.getHierarchy().setRoundingParams(roundingParams);

        headerImageView.setImageURI(avatarUrl);

        // Holders are recycled, so the listener is set again on every bind and captures the
        // message being bound now.
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClicked != null) {
                    headerClicked.onClick(item);
                }
            }
        });

        if (item.getMsgType().equals(MsgType.TEXT)) {
            holder.setText(R.id.chat_item_content_text, item.getSpannable());
        } else if (item.getMsgType().equals(MsgType.IMAGE)) {

            SimpleDraweeView pic = holder.getView(R.id.bivPic);

            RoundingParams radius = RoundingParams.fromCornersRadius(15f);
            // The radius created with 15f is overwritten here, so all four corners end up at 25f.
            radius.setCornersRadius(25f);

            pic.getHierarchy().setRoundingParams(radius);
            if (TextUtils.isEmpty(item.getUrl())) {
                pic.setImageURI(item.getUrl());
            } else {
                File file = new File(item.getUrl());
                if (file.exists()) {
                    pic.setImageURI(item.getUrl());
                } else {
                    pic.setImageURI(item.getUrl());
                }
            }

        } else if (item.getMsgType().equals(MsgType.VIDEO)) {

            SimpleDraweeView pic = holder.getView(R.id.bivPic);

            RoundingParams radius = RoundingParams.fromCornersRadius(15f);
            radius.setCornersRadius(25f);

            pic.getHierarchy().setRoundingParams(radius);
            File file = new File(item.getCoverImgURL());
            if (file.exists()) {
                pic.setImageURI(item.getCoverImgURL());
            } else {
                pic.setImageURI(item.getCoverImgURL());
            }

        } else if (item.getMsgType().equals(MsgType.FILE)) {
            // The cast requires a FILE message to carry a FileMsgBody; any other body type throws
            // ClassCastException here.
            FileMsgBody msgBody = (FileMsgBody) item.getBody();
            holder.setText(R.id.msg_tv_file_name, msgBody.getDisplayName());
            // The size is shown as a raw number followed by "B", so 2048 appears as "2048B".
            holder.setText(R.id.msg_tv_file_size, msgBody.getSize() + "B");
        } else if (item.getMsgType().equals(MsgType.AUDIO)) {
            // The duration is followed by a double-quote mark, so 15 appears as 15".
            holder.setText(R.id.tvDuration, item.getTimeLength() + "\"");
        } else if (item.getMsgType().equals(MsgType.Wechat)) {
            holder.setText(R.id.chat_item_content_text, item.getSpannable());

            // Only received Wechat rows have their buttons set up; the buttons are looked up with
            // findView in the RECEIVE_Wechat layout.
            if (messageFrom == Message.SSChatMessageFromOther) {
                TextView mTvReject = holder.findView(R.id.chat_item_reject_btn);
                TextView mTvAgree = holder.findView(R.id.chat_item_agree_btn);

                // A wechat status of 0 means undecided and leaves both buttons enabled in their
                // normal colours; -1 marks rejected and any other nonzero value marks agreed, and
                // both of those disable and grey out the buttons.
                if (item.getWechatStatus() != 0) {
                    if (item.getWechatStatus() == -1) {
                        mTvReject.setText("已拒绝");
                        mTvAgree.setText("同意");
                    } else {
                        mTvReject.setText("拒绝");
                        mTvAgree.setText("已同意");
                    }

                    mTvReject.setEnabled(false);
                    mTvAgree.setEnabled(false);

                    mTvReject.setTextColor(getContext().getResources().getColor(R.color.material_on_background_disabled));
                    mTvAgree.setTextColor(getContext().getResources().getColor(R.color.material_on_background_disabled));
                } else {

                    mTvReject.setText("拒绝");
                    mTvAgree.setText("同意");

                    mTvReject.setEnabled(true);
                    mTvAgree.setEnabled(true);

                    mTvReject.setTextColor(getContext().getResources().getColor(R.color.color_333333));
                    mTvAgree.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                }

                mTvReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_wechatAction != null) {
                            // The status is set before the callback, but no rebind is requested
                            // here, so the button labels change only when the row is next bound.
                            item.setWechatStatus(-1);
                            _wechatAction.onClick(item, 0, false);
                        }
                    }
                });
                mTvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_wechatAction != null) {
                            item.setWechatStatus(1);
                            _wechatAction.onClick(item, 0, true);
                        }
                    }
                });
            }
        } else {
            // Any MsgType not matched above is shown as text from the message's spannable.
            holder.setText(R.id.chat_item_content_text, item.getSpannable());
        }

        ViewGroup contentLayout = holder.findView(R.id.chat_item_layout_content);

        // Like the avatar listener, this is replaced on each bind so it reports the message
        // currently in the row.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClicked != null) {

                    // findViewById returns null when the layout has no ivAudio, so every type
                    // except audio usually passes null.
                    ImageView img = v.findViewById(R.id.ivAudio);

                    contentClicked.onItemClick(item, img);
                }
            }
        });
    }

    private void setOnClick(BaseViewHolder holder, Message message) {
        holder.findView(R.id.chat_item_layout_content);
    }
}
