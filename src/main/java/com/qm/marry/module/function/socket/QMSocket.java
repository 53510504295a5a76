/*
 * Keeps one process-wide socket session to the chat server and turns its encrypted JSON frames
 * into cached chat messages and caller callbacks. clientConnectServer opens the connection, and
 * the listener's connect-success path sends a login command. A successful login reply marks the
 * session online, stops reconnect attempts and starts the heartbeat timer. Heartbeat ticks count
 * unanswered beats; too many start the reconnect timer, which calls clientConnectServer again. The
 * heartbeat, reconnect and listener code share the timers, counters and the single pending-send
 * slot, and all outgoing frames pass through sendIMCommandInfo.
 */
package com.qm.marry.module.function.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.easysocket.EasySocket;
import com.easysocket.config.EasySocketOptions;
import com.easysocket.entity.OriginReadData;
import com.easysocket.entity.SocketAddress;
import com.easysocket.interfaces.conn.ISocketActionListener;
import com.easysocket.interfaces.conn.SocketActionListener;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.function.bells.QMBells;
import com.qm.marry.module.function.cache.QMBlackCache;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import com.alibaba.fastjson.JSON;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QMSocket {


    /**
     * Single slot for the send result callback: each sendMessage or sendExchangeWeChatMessage call
     * replaces it, so a 1008 reply is always reported to the most recent caller.
     */
    private SendMessageCallBackBlock _completed;


    private ReceiveMessageBlock _receiveBlock;

    /**
     * Receives force-logout notices from the penetration (6000) branch, but only when the body
     * type is 1002.
     */
    private ReceiveForceLogoutMessageBlock _logoutBlock;


    public LoginCallbackBlock _loginCallbackBlock;



    private EasySocket _socket;

    /**
     * Present only between a successful login and the next resetAllProperty; the heartbeat ticks
     * every HEART_BEAT_TIME_INTERVAL seconds on this Timer's own thread.
     */
    private Timer _heartBeatTimer;

    private Timer _reconnTimer;

    /**
     * Connection attempts made by the current reconnect timer, compared against Reconnet_count and
     * zeroed by resetReconnectTimer.
     */
    private int _reconnetCount;

    /**
     * Heartbeats sent without a 3001 frame arriving since; each tick raises it and a received 3001
     * resets it to 0.
     */
    private int _noAnswerCount;

    /**
     * The message handed to the last send call, passed back with every 1008 send reply whichever
     * send that reply belongs to.
     */
    private Message _p_messageModel;


    /**
     * Offline messages still being parsed: raised by a whole batch length in getOfflineMessageList
     * and lowered once per parsed message, always under _lock.
     */
    private int taskNumber;
    private Object _lock = new Object();


    /**
     * Reconnect attempts, 2000 ms apart, before a 5 s pause and a full restart of the reconnect
     * timer.
     */
    private static  int Reconnet_count = 10;
    private static int SOCKET_PORT = 996;
    /**
     * With a 3 s interval, beats at 0, 3 and 6 s that get no 3001 bring the count to 3, so the
     * tick at 9 s starts reconnecting instead of sending.
     */
    private static  int HEART_BEAT_Max_NoAnswerCount = 3;
    private static int SOCKET_WRITE_TIME_OUT = -1;
    private  static int HEART_BEAT_TIME_INTERVAL = 3;
    public static int CMD_CODE_Unknow = 0;
    public static int CMD_CODE_Off_Line_Msg = 1009;
    public static int CMD_CODE_Login = 2001;
    public static int CMD_CODE_Heart_Beat = 3001;
    public static int CMD_CODE_Heart_Beat_Reply = 3002;


    public static int CMD_CODE_History_Msg = 4001;

    public static int CMD_CODE_Send_Msg = 1000;
    public static int CMD_CODE_Send_Msg_Callback = 1008;

    public static int CMD_CODE_Penetration = 6000;
    public static int CMD_CODE_Device_Token = 2002;
    public static int CMD_CODE_Delete_Msg = 7000;
    public static int CMD_CODE_System = 8000;
    public static int CMD_CODE_Robot_msg = 9000;
    public static int CMD_CODE_User_notification = 10000;
    public static int CMD_CODE_User_Thanks = 11000;

    public static int Response_Code_Succ = 200;
    /**用户Token异常**/ // UserId 不匹配该用化 Token 。
    public static int Response_Code_Token_Invalid = 666;
    /**消息验证异常*/
    public static int Response_Code_Verify_Error = 300;
    /** 用户信息错误 **/
    public static int Response_Code_UserInfo_Error = 1001;
    /** 用户强制下线 **/
    public static int Response_Code_Force_Logout = 1002;
    /**用化Token验证异常**/
    public static int Response_Code_UserInfo_verify_Error = 1003;
    /**用户离线状态**/
    public static int Response_Code_UserInfo_Offline = 2001;
    /**发送消息不存在接收方*/
    public static int Response_Code_Have_NO_Reciever = 2002;
    /**消息发送异常**/
    public static int Response_Code_Wrong_Msg = 2003;
    /**删除失败回调*/
    public static int Response_Code_Delete_Error = 2004;
    /** 接收消息处理异常 **/
    public static int Response_Code_Recieve_Msg_Error = 2005;
    /** 接收消息回调(正常回调) **/
    public static int Response_Code_Recieve_Msg = 2006;



    public static void configSocket(Context context){

    }


    /**
     * Volatile so the double-checked locking in shareInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile QMSocket socketManager;

    private QMSocket() {
    }

    public void setSendMessageCallBackBlock(SendMessageCallBackBlock block){
        _completed = block;
    }

    public void setReceiveMessageBlock(ReceiveMessageBlock block){
        _receiveBlock = block;
    }

    /**
     * Static entry point so callers can register the logout handler without reaching the
     * singleton; the instance setter stays private.
     */
    public static void SetReceiveForceLogoutMessageBlock(ReceiveForceLogoutMessageBlock block){
      QMSocket.shareInstance().setReceiveForceLogoutMessageBlock(block);
    }

    private void setReceiveForceLogoutMessageBlock(ReceiveForceLogoutMessageBlock block){
        _logoutBlock = block;
    }

    public void setLoginCallbackBlock(QMSocket.LoginCallbackBlock block){
        _loginCallbackBlock = block;
    }


    /**
     * Double-checked lazy singleton: the unsynchronized read keeps later calls cheap, and the
     * second check under the class lock stops two threads from each creating an instance.
     */
    public static QMSocket shareInstance(){

        if (socketManager == null) {
            synchronized (QMSocket.class) {
                if (socketManager == null) {
                    socketManager = new QMSocket();
                }
            }
        }
        return socketManager;
    }

    public static void DisconnectedIM(){
        QMSocket.shareInstance().disconnectedIM();
    }

    /**
     * Stops the heartbeat and reconnect timers before disconnecting so neither can reconnect or
     * send on the dropped socket; does nothing before the first connect.
     */
    private void disconnectedIM(){
        if (_socket == null)return;
        resetAllProperty();
        resetReconnectTimer();
        _socket.disconnect(false);
        online = false;
    }

    public static void ClientConnectServer(){
        QMSocket.shareInstance().clientConnectServer();
    }


    /**
     * Skips connecting when no user id is stored, since the login that follows a connect needs
     * one. Each call builds a fresh connection and subscribes the shared listener to it.
     */
    private void clientConnectServer(){
        String uid = QMShared.currentUserId();
        if (TextUtils.isEmpty(uid)){
            return;
        }
        SocketAddress address = new SocketAddress("chat-server.example",SOCKET_PORT);
        EasySocketOptions options = new EasySocketOptions.Builder()
                .setSocketAddress(address)
                .setMaxWriteBytes(4*1024)
                .build();
        // Replaces the field, so sendIMCommandInfo and disconnectedIM act on the newest
        // connection.
        _socket = EasySocket.getInstance().options(options).createConnection();
        _socket.subscribeSocketAction(_listener);
        _socket.setDebug(true);
    }


    public static void SendMessage(Message message,SendMessageCallBackBlock _completed){
        QMSocket.shareInstance().sendMessage(message, _completed);
    }

    /**
     * Stores the callback and message before sending, so the later 1008 reply can hand both back
     * to this caller.
     */
    private void sendMessage(Message message,SendMessageCallBackBlock _completed){
        this._completed = _completed;
        this._p_messageModel = message;
        String command = QMSendable.configMessage(message);
        sendIMCommandInfo(command);
    }


    public void UploadDeviceToken(String token){

    }

    public static void uploadDeviceToken(String token) {
        QMSocket.shareInstance().UploadDeviceToken(token);
    }


    public static void SendExchangeWeChatMessage(Message message, SendMessageCallBackBlock _completed){
        QMSocket.shareInstance().sendExchangeWeChatMessage(message, _completed);
    }

    /**
     * Same flow as sendMessage; only the command built by QMSendable differs.
     */
    private void sendExchangeWeChatMessage(Message message, SendMessageCallBackBlock _completed){
        this._completed = _completed;
        this._p_messageModel = message;
        String command = QMSendable.configWechatMessage(message);
        sendIMCommandInfo(command);
    }

    // *******************  login ********************
    private void asyncLoginToImServer(){
        // Runs on connect success; if the user has logged out in the meantime it disconnects
        // instead of sending a login that cannot be answered.
        try {
            String uid = QMShared.currentUserId();
            if (!TextUtils.isEmpty(uid)){
                String command = QMSendable.configLoginSendable();
                sendIMCommandInfo(command);
            }else {
                // 当前用户未登录
                disconnectedIM();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires _socket, which only clientConnectServer assigns; empty or null commands are dropped
     * without sending.
     */
    private void sendIMCommandInfo(String _info)
    {
        if (TextUtils.isEmpty(_info))return;
        _socket.upString(_info);
    }



    /**
     * Called on every successful login; clearing an existing timer first keeps a relogin from
     * leaving two heartbeat timers running.
     */
    private void configHeartBeatTimer(){
        if (_heartBeatTimer != null) {
            resetAllProperty();
        }
        _heartBeatTimer = new Timer();
        TimerTask _timerTask = new TimerTask() {
            @Override
            public void run() {
                heartBeatAction();
            }
        };
        // Zero delay sends the first beat at once, then one every HEART_BEAT_TIME_INTERVAL * 1000
        // ms, which is 3000 ms.
        _heartBeatTimer.schedule(_timerTask,0,HEART_BEAT_TIME_INTERVAL * 1000);
    }

    /**
     * Cancels the heartbeat timer and clears the unanswered count; the reconnect state is left to
     * resetReconnectTimer.
     */
    private void resetAllProperty(){
        if (_heartBeatTimer != null){
            _heartBeatTimer.cancel();
        }
        _heartBeatTimer = null;
        _noAnswerCount = 0;
    }

    private void resetReconnectTimer(){
        if (_reconnTimer != null){
            _reconnTimer.cancel();
        }
        _reconnTimer = null;
        _reconnetCount = 0;
    }

    /**
     * Stops the heartbeat and any earlier reconnect timer and zeroes the attempt count, then tries
     * to connect at once and every 2000 ms after that.
     */
    private void configReconnetIMTimer(){
        resetAllProperty();
        resetReconnectTimer();
        _reconnTimer = new Timer();
        TimerTask _timerTask = new TimerTask() {
            @Override
            public void run() {
                reconnetTimerAction();
            }
        };
        _reconnTimer.schedule(_timerTask,0,2000);
    }

    private void reconnetTimerAction(){

        // Once the count reaches 10, a tick makes no attempt and instead schedules
        // configReconnetIMTimer 5000 ms later, which starts a new timer with the count back at 0.
        if (_reconnetCount >= Reconnet_count)
        {
            Timer _timerReconnect = new Timer();
            TimerTask _timertaskReconnect = new TimerTask() {
                @Override
                public void run() {
                    configReconnetIMTimer();
                }
            };
            _timerReconnect.schedule(_timertaskReconnect,5000);
            return;
        }
        // A new connection's listener logs in on success, and the login reply is what cancels this
        // timer.
        clientConnectServer();
        _reconnetCount ++;
    }

    /**
     * Runs on the heartbeat timer thread; a missing user id stops the heartbeat instead of beating
     * for nobody.
     */
    private void heartBeatAction(){

        String uid = QMShared.currentUserId();
        if (TextUtils.isEmpty(uid)){
            resetAllProperty();
            return;
        }
        if (_noAnswerCount >= HEART_BEAT_Max_NoAnswerCount)
        {
            configReconnetIMTimer();
            return;
        }
        // Counted before sending, so the count covers beats sent, and only an incoming 3001 lowers
        // it again.
        _noAnswerCount ++;
        String command = QMSendable.configHearbeat();
        sendIMCommandInfo(command);
    }

    /**
     * Answers a server-initiated 3002 frame with a reply built by QMSendable; the frame content is
     * not read.
     */
    private void replyHeartBeat(JSONObject response){
        String command = QMSendable.configReplyHearbeat();
        sendIMCommandInfo(command);
    }

    /**
     * Acknowledges a single live message by sending back a reply built from its body; frames
     * without a body object get no reply.
     */
    private void replyMessageCallBack(JSONObject dataInfo){
        if (dataInfo == null)return;

        JSONObject body = dataInfo.optJSONObject("body");
        if (body == null)return;

        String info = QMSendable.configReplyMessageCallBack(body);
        sendIMCommandInfo(info);
    }


    /**
     * Sends one acknowledgement per offline message, spaced 200 ms apart: with 3 messages they go
     * out at 0, 200 and 400 ms.
     */
    private void replyOfflineMessageCallBack(final JSONArray messages){
        if (messages == null)return;
        try {

            // An Android Handler built this way posts to the Looper of the thread that calls this
            // method.
            Handler handler = new Handler();
            for (int i = 0; i < messages.length(); i++) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = messages.optJSONObject(index);
                        if (jsonObject != null) {
                            String command = QMSendable.configReplyMessageCallBack(jsonObject);
                            if (!TextUtils.isEmpty(command)) {
                                sendIMCommandInfo(command);
                            }
                        }
                    }
                }, i * 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Turns each offline JSON entry into a Message on a background thread, so the whole batch is
     * parsed off the socket callback thread.
     */
    private void getOfflineMessageList(final JSONArray array){
        synchronized (_lock) {
            taskNumber = taskNumber + array.length();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // All completion work runs under _lock, so cache writes, counter changes
                        // and receive callbacks from different completions never interleave.
                        Message.configReceiveMessageWithInfo(jsonObject, new Message.Completed() {
                            @Override
                            public void completed(Message message) {
                                synchronized (_lock) {
                                    String fromUid = message.getTargetId();
                                    String uid = message.getCurrentId();
                                    if (!TextUtils.isEmpty(fromUid) && !TextUtils.isEmpty(uid)) {
                                        String parms = message.getParm();
                                        // A message whose parm contains wechat=n has its text
                                        // replaced with a notice that the peer declined the
                                        // contact exchange.
                                        if (!TextUtils.isEmpty(parms) && parms.contains("wechat=n")) {
                                            message.setText("对方拒绝了你的联系方式交换请求");
                                        }
                                        QMMessageCache.saveMessage(message);
                                        // Unlike the live path, the automatic contact reply here
                                        // is sent before the receive callback fires.
                                        sendReplyWechat(message);
                                    }
                                    // Lowered even when ids are missing and the message is neither
                                    // cached nor replied to, so each parsed entry decrements once.
                                    taskNumber--;
                                    if (_receiveBlock != null) {
                                        _receiveBlock.onReceiveMessage(message);
                                    }
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sound and vibration are checked separately; both settings default to on when never stored.
     */
    private void playBells(){
        boolean soundOn = Config.getBoolean("open_sound",true);
        if (soundOn){
            QMBells.PlayBells();
        }
        playVibrate();
    }

    private void playVibrate(){
        boolean vibrateOn = Config.getBoolean("open_vibrate",true);
        if (vibrateOn){
            QMBells.PlayVibrate();
        }
    }

    /**
     * Answers a request whose parm contains wechat=y by sending the current user's WeChat id back,
     * only when that id is non-empty.
     */
    private void sendReplyWechat(Message message){
        String parms = message.getParm();
        if (TextUtils.isEmpty(parms)){
            return;
        }
        if (parms.contains("wechat=y")) {
            String wechat = message.getCurrentUser().getWeixin();
            if (!TextUtils.isEmpty(wechat)){
                // 回复是另一条消息：收到的那条已缓存、已显示，不能改它；回复不带原 msgId 和 wechat=y，否则对方的缓存会被它顶掉，对方也会再自动回复，来回不停
                message = JSON.parseObject(JSON.toJSONString(message), Message.class);
                // A random UUID string as the new id, so the reply is stored and matched as a
                // separate message.
                message.setMsgId(UUID.randomUUID() + "");
                message.setParm(null);
                message.setText("微信号:"+wechat);
                message.setMessageFrom(Message.SSChatMessageFromMe);
                sendMessage(message, new SendMessageCallBackBlock() {
                    @Override
                    public void onSendMessage(String errorMsg, final int code, Message message) {

                    }
                });
            }
        }
    }

    /**
     * Becomes true on a 200 login reply and false only through disconnectedIM; a dropped socket
     * alone leaves it unchanged.
     */
    public boolean isOnline(){
        return this.online;
    }


    private boolean online;


    /******************************** callback interface 回调接口 ********************************/


    public interface SendMessageCallBackBlock {
        /**
         * code carries the server's code from the 1008 frame, for example 200 on success.
         */
        void onSendMessage(String errorMsg, final int code, Message message);
    }


    public interface ReceiveForceLogoutMessageBlock{
        /**
         * errorMsg is the server's msg, or a default notice that the account is logged in on
         * another device.
         */
        void onReceiveForceLogout(String errorMsg);
    }



    public interface ReceiveMessageBlock{
        void onReceiveMessage(Message message);
    }

    public interface LoginCallbackBlock{
        /**
         * Only ever called with true, after a 200 login reply.
         */
        void completed(boolean succ);
    }

    // 用户连接后相关监听
    private ISocketActionListener _listener = new SocketActionListener() {
        // A successful connection always triggers login; heartbeats wait for the login reply.
        @Override
        public void onSocketConnSuccess(SocketAddress socketAddress) {
            super.onSocketConnSuccess(socketAddress);
            asyncLoginToImServer();
        }

        @Override
        public void onSocketConnFail(SocketAddress socketAddress, Boolean isNeedReconnect) {
            super.onSocketConnFail(socketAddress, isNeedReconnect);
        }

        @Override
        public void onSocketDisconnect(SocketAddress socketAddress, Boolean isNeedReconnect) {
            super.onSocketDisconnect(socketAddress, isNeedReconnect);
        }

        // Each frame is decrypted with SecurityUtil, parsed as JSON and routed by its cmdcode
        // field.
        @Override
        public void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData) {
            super.onSocketResponse(socketAddress, originReadData);
            String originData = originReadData.getBodyString();
            if (TextUtils.isEmpty(originData)){
                return;
            }
            // Frames carrying this server echo prefix are dropped here, so the later replace never
            // finds it.
            if (originData.contains("服务端收到的消息为：")) {
                return;
            }
            // A plain succ frame is not encrypted JSON and is ignored before decryption.
            if (originData.equals("succ")) {
                return;
            }
            try {
                originData = originData.replace("服务端收到的消息为：","");
                String json = SecurityUtil.decrypt(originData);
                Log.i("-------接收消息------",json);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(json);
                // optInt returns 0 when cmdcode is absent, so frames without it land in the
                // ignored CMD_CODE_Unknow group.
                int cmdcode = jsonObject.optInt("cmdcode");
                // Control frames: 0 and 2002 pass through with no action, while 3001, 1008, 2001,
                // 6000 and 3002 each get their own branch.
                if (cmdcode == CMD_CODE_Unknow || cmdcode == CMD_CODE_Login || cmdcode == CMD_CODE_Heart_Beat || cmdcode == CMD_CODE_Send_Msg_Callback || cmdcode == CMD_CODE_Penetration || cmdcode == CMD_CODE_Device_Token || cmdcode == CMD_CODE_Heart_Beat_Reply) {
                    // 心跳回调
                    if (cmdcode == CMD_CODE_Heart_Beat) {
                        // A 3001 from the server counts as the heartbeat answer and stops the
                        // countdown toward reconnecting.
                        _noAnswerCount = 0;
                    } else if (cmdcode == CMD_CODE_Send_Msg_Callback) {
                        // Reported with _p_messageModel, the model from the most recent send call.
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (_completed != null) {
                            _completed.onSendMessage(msg, code, _p_messageModel);
                        }
                    } else if (cmdcode == CMD_CODE_Login) {
                        // 登录回调
                        int code = jsonObject.optInt("code");
                        // Only code 200 changes state; any other login code leaves the session
                        // offline and the reconnect timer running.
                        if (code == Response_Code_Succ) {
                            online = true;
                            // Stops reconnect attempts before the heartbeat starts, so the two
                            // timers do not run together after a successful login.
                            resetReconnectTimer();
                            if (_loginCallbackBlock != null) {
                                _loginCallbackBlock.completed(true);
                            }
                            // Started last, so the first beat goes out only after the login
                            // callback has run.
                            configHeartBeatTimer();
                        }
                    }else if (cmdcode == CMD_CODE_Penetration){

                        // Force logout is told by the body's type field equalling 1002, not by the
                        // frame's code.
                        JSONObject body = jsonObject.optJSONObject("body");
                        int type = body.optInt("type");
                        String msg = jsonObject.optString("msg");
                        if (TextUtils.isEmpty(msg)){
                            msg = "该账户已在其他设备登录";
                        }
                        if (type ==  Response_Code_Force_Logout && _logoutBlock != null){
                            _logoutBlock.onReceiveForceLogout(msg);
                        }
                    }else if (cmdcode == CMD_CODE_Heart_Beat_Reply){
                        // 需要回调处理
                        replyHeartBeat(jsonObject);
                    }
                } else if (cmdcode == CMD_CODE_Off_Line_Msg) {
                    // Offline batch: the body is an array of message objects.
                    final JSONArray body = jsonObject.optJSONArray("body");
                    if (body != null && body.length() > 0) {
                        // 黑名单里的发送者逐条剔除
                        for (int i = body.length() - 1; i >= 0; i--) {
                            // Walks backwards so body.remove(i) only shifts entries that were
                            // already checked; with blocked senders at 1 and 3 of 5, index 3 goes
                            // first and index 1 still points at the right entry.
                            JSONObject item = body.optJSONObject(i);
                            if (item != null && QMBlackCache.checkUser(item.optString("fromId"))) {
                                body.remove(i);
                            }
                        }

                        // If every sender was blocked the array is empty, first is null and
                        // nothing rings, replies or parses.
                        JSONObject first = body.optJSONObject(0);
                        if (first != null){
                            // 响铃
                            playBells();
                            // 需要回调处理
                            replyOfflineMessageCallBack(body);
                            // Acknowledgements are only queued on the Handler, so parsing starts
                            // before most of them are sent.
                            getOfflineMessageList(body);
                        }
                    }
                } else {
                    // Any other cmdcode, 1000, 4001 or 7000 for example, is handled as one message
                    // whose body is an object.
                    final JSONObject body = jsonObject.optJSONObject("body");
                    if (body != null) {
                        String fromId = body.optString("fromId");
                        // Messages from blocked senders are dropped before ringing, acknowledging
                        // or caching.
                        if (QMBlackCache.checkUser(fromId)){
                            return;
                        }
                        // 回调处理
                        playBells();
                        // Acknowledged before parsing, so the server gets a reply even if the
                        // Message later fails the id check.
                        replyMessageCallBack(jsonObject);
                        // Completion runs without _lock here, unlike the offline path.
                        Message.configReceiveMessageWithInfo(body, new Message.Completed() {
                            @Override
                            public void completed(Message message) {
                                String fromUid = message.getTargetId();
                                String uid =  message.getCurrentId();
                                if (!TextUtils.isEmpty(fromUid) && !TextUtils.isEmpty(uid)){
                                    String parms = message.getParm();
                                    if (!TextUtils.isEmpty(parms) && parms.contains("wechat=n")) {
                                        message.setText("对方拒绝了你的联系方式交换请求");
                                    }
                                    QMMessageCache.saveMessage(message);
                                    if (_receiveBlock != null) {
                                        _receiveBlock.onReceiveMessage(message);
                                    }
                                    // Runs after the receive callback, so the UI sees the incoming
                                    // request before the automatic contact reply is sent.
                                    sendReplyWechat(message);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };
}
