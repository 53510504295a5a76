/*
 * Builds the encrypted JSON command strings sent over the IM socket: login, chat message, WeChat
 * exchange, heartbeat, heartbeat reply and message acknowledgement. Each public builder fills a
 * body object, wraps it with a cmdcode from QMSocket, and passes it to sendIMCommandInfo for
 * encryption. The sender id comes from QMShared and the app metadata from Const. Every builder
 * returns an empty string instead of throwing.
 */
package com.qm.marry.module.function.socket;

import android.text.TextUtils;
import android.util.Log;

import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import org.json.JSONObject;

/**
 * Desction:
 * <p>
 * Socket组包配置
 */
public class QMSendable {

    /**
     * Builds the login command from the user id, the hashed password, client type 1, and the app's
     * id, version, channel and item id.
     */
    public static String configLoginSendable(){
        try{
            String userId = QMShared.currentUserId();
            JSONObject object = new JSONObject();
            JSONObject body = new JSONObject();

            body.put("userId",userId);
            // The stored password goes through SecurityUtil.md5ForUpper32, so the raw value is not
            // placed in the JSON.
            body.put("password", SecurityUtil.md5ForUpper32(QMShared.password()));
            body.put("clientType", 1);
            body.put("appid", Const.APPId);
            body.put("version", Const.getVersion());
            body.put("channel", Const.Channel());
            body.put("itemid", Const.ItemId);
            String token = QMToken.getLocalToken();
            // The token key is added only when the local token is non-empty; without a token the
            // other fields are still sent.
            if (!token.isEmpty()) {
                body.put("token", token);
            }
            object.put("cmdcode", QMSocket.CMD_CODE_Login);
            object.put("body", body);
            return sendIMCommandInfo(object);
        }catch (Exception e){
            // Any JSON or lookup failure is swallowed here and reaches the caller only as an empty
            // string.
            e.printStackTrace();
            return "";
        }
    }

    //IM协议组包过程
    private static String sendIMCommandInfo(JSONObject jsonobj){
        //只记录命令码，避免密码和token进入日志
        Log.i("sendIMCommandInfo", String.valueOf(jsonobj.opt("cmdcode")));
        // The whole command object, body included, is encrypted as one JSON string.
        String packet = SecurityUtil.encryptIM(jsonobj.toString());
        // TextUtils.isEmpty treats null as empty, so callers get "" rather than null.
        if (TextUtils.isEmpty(packet)){
            return "";
        }
        return packet;
    }


    /*发送消息*/
    public static String  configMessage(Message message){
        // Fixed fields go in first. Optional fields are added only when they have a value, so
        // absent data leaves the key out instead of sending an empty string.
        try{
                String userId = QMShared.currentUserId();
                JSONObject object = new JSONObject();
                JSONObject body = new JSONObject();
                body.put("msgId",message.getMsgId());//消息id
                body.put("userId", userId);// 当前用户ID
                // userId and fromId are both the current user, because this device is the sender.
                body.put("fromId", userId);  // 消息的发送者用户ID
                body.put("toId", message.getTargetId() ); // 消息的接收者用户ID
                body.put("type", message.getIos_msgType());//消息类型
                body.put("tag", message.getMsgTag());//消息发送标签
                // magWay is fixed at 1 and isDestroy at 2 for every outgoing message built here.
                body.put("magWay",1);//消息发送方式
                body.put("isDestroy", 2);//是否阅后即焚
                // getCurrentUser() is dereferenced directly. If it returns null, the
                // NullPointerException is caught below and the method returns "".
                String nickname = message.getCurrentUser().getNickname();
                if (!TextUtils.isEmpty(nickname)){body.put("nickname", nickname);}//发送消息者的昵称
                String param = message.getParm();
                if (!TextUtils.isEmpty(param)){body.put("parm", param);}//特殊消息，告诉对方需要的相关数据
                String text = message.getText();
                if (!TextUtils.isEmpty(text)){body.put("text", text);}//文本消息
                String url = message.getUrl();
                if (!TextUtils.isEmpty(url)){body.put("url", url);}//资源的url
                String filename = message.getFileName();
                if (!TextUtils.isEmpty(filename)){body.put("fileName", filename);}//资源文件名
                int timeLength = message.getTimeLength();
                // Durations of zero or less are left out.
                if (timeLength > 0){body.put("timeLength", timeLength);} //文件的时长，音视频
                String videoCover = message.getCoverImgURL();
                if (!TextUtils.isEmpty(videoCover)){body.put("coverImg", videoCover);}//视频封面图片的url
                body.put("version", Const.getVersion());//当前app的版本号
                body.put("appid", Const.APPId);
                // real_channel carries the app's build channel, while channel carries the virtual
                // channel from QMShared.
                body.put("real_channel", Const.Channel());//当前app的渠道
                body.put("channel", QMShared.virtualChannel());//虚拟渠道
                body.put("itemid", Const.ItemId);//当前app的项目標誌
                double lat = QMShared.getLatitude();
                double lng = QMShared.getLongitude();
                // Latitude and longitude are always included as doubles, unlike the optional
                // fields above.
                body.put("lat", lat); //当前位置 纬度
                body.put("lng", lng); //当前位置 经度
                object.put("body", body);
                // Both message builders use CMD_CODE_Send_Msg; they differ in type, tag, parm and
                // media fields.
                object.put("cmdcode", QMSocket.CMD_CODE_Send_Msg);
                return sendIMCommandInfo(object);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Builds a WeChat-exchange message to the target user. It reuses the chat command with a fixed
     * type, tag and parm, and sends no media fields.
     */
    public static String  configWechatMessage(Message message){
        try{
            // Both users come from the Message. A null target or current user throws, and the
            // method then returns "".
            UserInfoModel targetUser = message.getTargetUser();
            UserInfoModel currentUser = message.getCurrentUser();
            String userId = QMShared.currentUserId();
            JSONObject object = new JSONObject();
            JSONObject body = new JSONObject();
            body.put("msgId",message.getMsgId());//消息id
            body.put("userId", userId);// 当前用户ID
            body.put("fromId", userId);  // 消息的发送者用户ID
            body.put("toId", targetUser.getUserId() ); // 消息的接收者用户ID
            body.put("type", Message.SSChatMessageTypeExchangeWechat);//消息类型
            body.put("tag", Message.MessageTag_chat);//消息发送标签
            body.put("magWay",1);//消息发送方式
            body.put("isDestroy", 2);//是否阅后即焚
            String nickname = currentUser.getNickname();
            if (!TextUtils.isEmpty(nickname)){body.put("nickname", nickname);}//发送消息者的昵称
            // parm is the constant string "wechat=s", so it is present in every body this method
            // builds.
            String param = "wechat=s";
            if (!TextUtils.isEmpty(param)){body.put("parm", param);}//特殊消息，告诉对方需要的相关数据

            String text = message.getText();
            if (!TextUtils.isEmpty(text)){body.put("text", text);}//文本消息
            body.put("version", Const.getVersion());//当前app的版本号
            body.put("appid", Const.APPId);
            body.put("real_channel", Const.Channel());//当前app的渠道
            body.put("channel", QMShared.virtualChannel());//虚拟渠道
            body.put("itemid", Const.ItemId);//当前app的项目標誌
            double lat = QMShared.getLatitude();
            double lng = QMShared.getLongitude();
            body.put("lat", lat); //当前位置 纬度
            body.put("lng", lng); //当前位置 经度
            object.put("body", body);
            object.put("cmdcode", QMSocket.CMD_CODE_Send_Msg);
            return sendIMCommandInfo(object);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }

    /*发送心跳*/
    public static String  configHearbeat(){
        try{
            String userId = QMShared.currentUserId();
            JSONObject object = new JSONObject();
            JSONObject body = new JSONObject();

            // The heartbeat carries only the user id and the text "ping".
            body.put("userId",userId);// 当前用户ID
            body.put("text","ping");//ping
            object.put("body",body);
            object.put("cmdcode",QMSocket.CMD_CODE_Heart_Beat);
            return  sendIMCommandInfo(object);
        }
        catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /*心跳应答*/
    public static String  configReplyHearbeat(){
        // The heartbeat reply answers with the text "pang" and adds the same app metadata that
        // chat messages carry.
        try{
            String userId = QMShared.currentUserId();
            JSONObject object = new JSONObject();
            JSONObject body = new JSONObject();

            body.put("userId",userId);// 当前用户ID
            body.put("text","pang"); //pang
            body.put("version", Const.getVersion());
            body.put("appid",Const.APPId);
            body.put("real_channel", Const.Channel());
            body.put("channel",QMShared.virtualChannel());
            body.put("itemid",Const.ItemId);
            object.put("body",body);
            // Only this builder sets a top-level code beside cmdcode, using
            // QMSocket.Response_Code_Succ.
            object.put("code",QMSocket.Response_Code_Succ);
            object.put("cmdcode",QMSocket.CMD_CODE_Heart_Beat_Reply);
            return  sendIMCommandInfo(object);
        }
        catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /*消息回调应答*/
    public static String  configReplyMessageCallBack(JSONObject dataObject){
        try{
            JSONObject object = new JSONObject();
            JSONObject body = new JSONObject();
            // A null payload returns "" before any packet is built.
            if(dataObject == null){
                return "";
            }
            // optString turns a missing key into "" and a number into its text, so the
            // acknowledgement echoes msgId and msgTime as strings.
            String msgId = dataObject.optString("msgId");
            String msgTime = dataObject.optString("msgTime");
            body.put("msgId", msgId);//msgId
            body.put("msgTime", msgTime); //消息时间
            object.put("body",body);
            object.put("cmdcode", QMSocket.CMD_CODE_Send_Msg_Callback);
            return  sendIMCommandInfo(object);
        }
        catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }




     private static JSONObject commonPara(){
            JSONObject object = new JSONObject();
            try {
                object.put("version", Const.getVersion());//当前app的版本号
                object.put("appid", Const.APPId);//当前app的appid
                object.put("real_channel", Const.Channel());//当前app的渠道
                object.put("channel", QMShared.virtualChannel());//虚拟渠道
                object.put("itemid", Const.ItemId);//当前app的项目標誌
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
     }
}
