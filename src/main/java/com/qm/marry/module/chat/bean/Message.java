/*
 * Chat message model built either from received IM payloads or for outgoing messages; it is also
 * the unit the chat cache stores. configReceiveMessageWithInfo turns an incoming JSON body into a
 * message from the other side. It maps the integer type to MsgType, normalises the timestamp to
 * milliseconds and passes the result to the Completed callback before returning.
 * configWechatMessage builds an outgoing exchange request in SENDING state. Every stored field has
 * a getter/setter pair, which fastjson needs to round-trip a message through the cache.
 */
package com.qm.marry.module.chat.bean;

import android.text.Spannable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qm.marry.module.chat.emoji.QMEmojiLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * 聊天消息。同时带安卓端的 MsgType 和 iOS 端的整型类型（ios_msgType，即 IM 协议里的 "type"）。
 * currentId 是本机登录用户，targetId 是对方（会话 id），messageFrom 说明消息是谁发的。
 * 本地缓存用 fastjson 存取，body 只在内存里（序列化时跳过）。
 */
public class Message implements Serializable {

    // 消息来源
    public static final int SSChatMessageFromMe = 1;
    public static final int SSChatMessageFromOther = 2;

    // IM 协议的消息类型 "type"
    public static final int SSChatMessageTypeText = 1;
    public static final int SSChatMessageTypeImage = 2;
    public static final int SSChatMessageTypeVoice = 3;
    public static final int SSChatMessageTypeVideo = 4;
    public static final int SSChatMessageTypeExchangeWechat = 5;

    // IM 协议的消息标签 "tag"
    public static final int MessageTag_chat = 1;
    public static final int MessageTag_greet = 2;

    // 消息文字里表情的大小
    private static final int Emotion_Size = 60;

    /**
     * Receives the built message; configReceiveMessageWithInfo calls it synchronously, on the
     * caller's thread.
     */
    public interface Completed {
        void completed(Message message);
    }

    /**
     * Both factory methods give uuid and msgId the same value; the cache matches messages by
     * msgId.
     */
    private String uuid;
    private String msgId;
    private long sentTime;
    /**
     * Milliseconds; the chat list sorts sessions by this value and turns it into a Date.
     */
    private long msgTime;

    private String currentId;
    private String targetId;
    private UserInfoModel currentUser;
    private UserInfoModel targetUser;

    private MsgType msgType;
    /**
     * Raw protocol type kept next to msgType, because the mapping to msgType sends every unlisted
     * value to TEXT.
     */
    private int ios_msgType;
    /**
     * Either SSChatMessageFromMe or SSChatMessageFromOther; unread counts only consider FromOther.
     */
    private int messageFrom;
    private int msgTag;

    private MsgBody body;
    private String text;
    private String url;
    private String fileName;
    private int timeLength;
    private String coverImgURL;
    private String parm;

    private MsgSendStatus sentStatus;
    /**
     * Received messages start as false and become true when QMMessageCache.getMessageList opens
     * their conversation; outgoing ones are created as true.
     */
    private boolean read;
    private boolean showTime;
    private int wechatStatus; // 0 待处理 -1 已拒绝 1 已同意
    private int messageStatusCode;

    /**
     * 由 IM 收到的消息体（发送方 1000 的 body 加上 msgTime）生成一条对方发来的、未读的消息。
     * 双方资料取本地缓存，缓存里没有对方昵称时用消息里带的昵称。
     */
    public static void configReceiveMessageWithInfo(JSONObject body, Completed completed) {
        Message message = new Message();
        String msgId = body.optString("msgId");
        message.setMsgId(msgId);
        // The server msgId also serves as uuid, so both fields carry one id.
        message.setUuid(msgId);

        // The receiver is the local user, so toId becomes currentId and fromId becomes the session
        // id; swapping them would file the message under the wrong conversation and user.
        String currentId = body.optString("toId");
        String targetId = body.optString("fromId");
        message.setCurrentId(currentId);
        message.setTargetId(targetId);
        message.setCurrentUser(UserInfoCache.getUserInfoWithTargetId(currentId));
        UserInfoModel targetUser = UserInfoCache.getUserInfoWithTargetId(targetId);
        if (TextUtils.isEmpty(targetUser.getNickname())) {
            targetUser.setNickname(body.optString("nickname"));
        }
        message.setTargetUser(targetUser);
        message.setMessageFrom(SSChatMessageFromOther);

        // optInt gives 0 for a missing type. Both 0 and any value not listed below, including 1
        // for text, end up as TEXT.
        int type = body.optInt("type");
        message.setIos_msgType(type);
        if (type == SSChatMessageTypeImage) {
            message.setMsgType(MsgType.IMAGE);
        } else if (type == SSChatMessageTypeVoice) {
            message.setMsgType(MsgType.AUDIO);
        } else if (type == SSChatMessageTypeVideo) {
            message.setMsgType(MsgType.VIDEO);
        } else if (type == SSChatMessageTypeExchangeWechat) {
            message.setMsgType(MsgType.Wechat);
        } else {
            message.setMsgType(MsgType.TEXT);
        }
        // Keys absent from the payload give an empty string (or 0) here rather than null.
        message.setMsgTag(body.optInt("tag"));
        message.setText(body.optString("text"));
        message.setUrl(body.optString("url"));
        message.setFileName(body.optString("fileName"));
        message.setTimeLength(body.optInt("timeLength"));
        message.setCoverImgURL(body.optString("coverImg"));
        message.setParm(body.optString("parm"));

        // 与 QMDate.StringFromTimeStamp 相同：小于 10^12 的按秒算
        long time = body.optLong("msgTime");
        // For example, 1500000000 (in seconds) is below 10^12 and becomes 1500000000000 ms. A
        // value already in milliseconds passes through unchanged, and 0 or a missing value uses
        // the device clock.
        if (time <= 0) {
            time = System.currentTimeMillis();
        } else if (time < 1000000000000L) {
            time *= 1000;
        }
        message.setMsgTime(time);
        // sentTime copies msgTime because the payload carries only one timestamp.
        message.setSentTime(time);
        // Marked SENT because the message has already arrived.
        message.setSentStatus(MsgSendStatus.SENT);
        message.setRead(false);

        if (completed != null) {
            completed.completed(message);
        }
    }

    /**
     * 交换微信请求（parm "wechat=s"），由当前用户发给对方。
     */
    public static Message configWechatMessage(UserInfoModel currentUser, UserInfoModel targetUser) {
        Message message = new Message();
        // A new random id fills both uuid and msgId, so saving this message adds a new cache entry
        // rather than replacing an existing one.
        message.setUuid(UUID.randomUUID() + "");
        message.setMsgId(message.getUuid());
        message.setSentTime(System.currentTimeMillis());
        message.setMsgTime(message.getSentTime());
        message.setSentStatus(MsgSendStatus.SENDING);
        message.setCurrentUser(currentUser);
        message.setTargetUser(targetUser);
        // Both users must be non-null; their ids become the conversation keys the cache files this
        // message under.
        message.setCurrentId(currentUser.getUserId());
        message.setTargetId(targetUser.getUserId());
        message.setMessageFrom(SSChatMessageFromMe);
        message.setMsgType(MsgType.Wechat);
        message.setIos_msgType(SSChatMessageTypeExchangeWechat);
        message.setMsgTag(MessageTag_chat);
        message.setParm("wechat=s");
        message.setText("请求交换微信联系方式");
        // Created as read, so only received messages ever start unread.
        message.setRead(true);
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public UserInfoModel getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfoModel currentUser) {
        this.currentUser = currentUser;
    }

    public UserInfoModel getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(UserInfoModel targetUser) {
        this.targetUser = targetUser;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public int getIos_msgType() {
        return ios_msgType;
    }

    public void setIos_msgType(int ios_msgType) {
        this.ios_msgType = ios_msgType;
    }

    public int getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(int messageFrom) {
        this.messageFrom = messageFrom;
    }

    public int getMsgTag() {
        return msgTag;
    }

    public void setMsgTag(int msgTag) {
        this.msgTag = msgTag;
    }

    /**
     * Skipped by fastjson in both directions, so a message loaded from the cache has a null body
     * until one is set again.
     */
    @JSONField(serialize = false)
    public MsgBody getBody() {
        return body;
    }

    @JSONField(deserialize = false)
    public void setBody(MsgBody body) {
        this.body = body;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 文字内容，表情按 QMEmojiLogic 放大显示
     */
    @JSONField(serialize = false)
    public Spannable getSpannable() {
        // Rebuilt from text with the fixed emoji size on every call; the annotation keeps fastjson
        // from writing it, since no field backs it.
        return QMEmojiLogic.buildEmotionSpannable(text, Emotion_Size);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getCoverImgURL() {
        return coverImgURL;
    }

    public void setCoverImgURL(String coverImgURL) {
        this.coverImgURL = coverImgURL;
    }

    public String getParm() {
        return parm;
    }

    public void setParm(String parm) {
        this.parm = parm;
    }

    public MsgSendStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(MsgSendStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public int getWechatStatus() {
        return wechatStatus;
    }

    public void setWechatStatus(int wechatStatus) {
        this.wechatStatus = wechatStatus;
    }

    public int getMessageStatusCode() {
        return messageStatusCode;
    }

    public void setMessageStatusCode(int messageStatusCode) {
        this.messageStatusCode = messageStatusCode;
    }
}
