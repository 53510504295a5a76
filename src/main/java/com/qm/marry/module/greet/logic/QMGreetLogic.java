/*
 * Builds the list of users to greet from cached JSON, and sends each of them a greeting text
 * message over the socket. The static getGreetUsers parses the cached greeting array into
 * UserInfoModel objects. For entries with the default user status, it fills in the current user's
 * location, falling back from per-user saved values to the global ones. The instance method
 * sendMessageInQueue hands one SendMessageTask per user to a thread pool, one second apart. Each
 * task builds a Message, sends it through QMSocket, caches it once the send callback fires, and
 * reports completion when the shared counter reaches zero. The pool, counter and lock are instance
 * fields that every call to sendMessageInQueue replaces or adds to.
 */
package com.qm.marry.module.greet.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMCity;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.bean.MsgSendStatus;
import com.qm.marry.module.chat.bean.MsgType;
import com.qm.marry.module.chat.bean.TextMsgBody;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.socket.QMSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMGreetLogic {

    /**
     * Result of getGreetUsers: the parsed list, plus an error string that is empty on success and
     * a fixed message when the cache has no data.
     */
    public interface IGreetUsersCompleted
    {
        void completed(List<UserInfoModel> data, String error);
    }

    /**
     * Called with false at once for null or empty input, or with true from a send callback once
     * the pending count drops to zero.
     */
    public interface IGreetMessageSendCompleted
    {
        void completed(boolean is_success);
    }

    /**
     * Retrofit declaration of a POST call whose body is the given string map, serialized by the
     * Retrofit instance's converter; the response is returned as a raw body.
     */
    public interface API_Greet {
        @POST("https://v1.service.example/api/Q10")
        Call<ResponseBody> getGreetUsers(@Body Map<String, String> param);
    }

    private ExecutorService _executorService;
    /**
     * Pending sends, summed over calls with += and decremented in each send callback. Leftovers
     * carry over: two calls of 3 users give 6, and true is reported only after the sixth callback.
     */
    private int _taskNumber;
    /**
     * Monitor that SendMessageTask.run holds while building and handing over a message; replaced
     * on each sendMessageInQueue call.
     */
    private Object _lock;

    public static void getGreetUsers(IGreetUsersCompleted completed) {

        List<UserInfoModel> datasource = new ArrayList<UserInfoModel>();

        JSONArray data = UserInfoCache.getGreting();
        // This path calls the callback without a null check, so a caller must pass one; the list
        // handed back is empty.
        if (data == null) {
            completed.completed(datasource, "无数据");
            return;
        }

        String userid = QMShared.currentUserId();

        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            // The whole item is parsed into the model first; greet text, user id and status are
            // then copied from the keys "text", "userid" and "m".
            UserInfoModel model = JSON.parseObject(item.toString(), UserInfoModel.class);
            model.setGreetText(item.getString("text"));
            model.setUserId(item.getString("userid"));
            model.setUserStatus(item.getInteger("m"));

            // A positive city id is turned into a display name through QMCity; for default-status
            // users this name is replaced below.
            if (model.getCity() > 0)
                model.setCity_name(QMCity.getProvinceAndCity(model.getCity()));

            // For default-status entries the current user's own location is shown. Each value is
            // read from storage keyed by the current user id, taken from the global value when
            // that is empty, and then saved under the user id for later calls.
            if (model.getUserStatus() == Const.USER_STATUS_Default) {

                //城市
                String city = QMShared.getLocationCity(userid);
                if (TextUtils.isEmpty(city)) {
                    city = QMShared.getLocationCity();
                    if (!TextUtils.isEmpty(city)) {
                        QMShared.saveLocationCity(userid, city);
                    }
                }
                model.setCity_name(city);
                //省份
                String provinceName = QMShared.getLocationProvince(userid);
                if (TextUtils.isEmpty(provinceName)) {
                    provinceName = QMShared.getLocationProvince();
                    if (!TextUtils.isEmpty(provinceName)) {
                        QMShared.saveLocationProvince(userid, provinceName);
                    }
                }
                model.setProvinceName(provinceName);
                //城市id
                String cityCode = QMShared.getLocationCityCode(userid);
                // An empty or non-positive per-user city code falls back to the global one.
                // Example: per-user empty gives "0", so 0; global "5" gives 5, which is saved
                // under the user id. A non-numeric stored code makes Integer.parseInt throw
                // NumberFormatException out of this method.
                if (TextUtils.isEmpty(cityCode))
                    cityCode = "0";
                int city_int = Integer.parseInt(cityCode);
                if (city_int <= 0) {
                    cityCode = QMShared.getLocationCityCode();
                    if (TextUtils.isEmpty(cityCode))
                        cityCode = "0";
                    city_int = Integer.parseInt(cityCode);
                    if (city_int > 0) {
                        QMShared.saveLocationCityCode(userid, cityCode);
                    }
                }
                model.setCity(city_int);
                //省份id
                String provinceCode = QMShared.getLocationProvinceCode(userid);
                // Unlike the city code, the province code falls back only when it is empty, not
                // when it is "0"; it defaults to "0" before parsing.
                if (TextUtils.isEmpty(provinceCode)) {
                    provinceCode = QMShared.getLocationProvinceCode();
                    if (!TextUtils.isEmpty(provinceCode)) {
                        QMShared.saveLocationProvinceCode(userid, provinceCode);
                    }
                }
                if (TextUtils.isEmpty(provinceCode)) {
                    provinceCode = "0";
                }
                model.setProvince(Integer.parseInt(provinceCode));
            }
            datasource.add(model);
        }

        // On the success path a null callback is allowed and simply skipped.
        if (completed != null) {
            completed.completed(datasource, "");
        }
    }

    /**
     * A null or empty list reports false at once. Otherwise each call creates a new 10-thread pool
     * and a new lock object, and a background thread submits one send task per user, then shuts
     * the pool down.
     */
    public void sendMessageInQueue(final List<UserInfoModel> dataSource, final IGreetMessageSendCompleted completed)
    {
        if (dataSource == null || dataSource.size() <= 0) {
            if (completed != null) {
                completed.completed(false);
            }
            return;
        }

        _executorService = Executors.newFixedThreadPool(10);
        // Counted before any task is queued, so callbacks from earlier batches cannot drive the
        // count to zero while this batch is still being submitted.
        _taskNumber += dataSource.size();
        // A new lock per call means tasks from separate calls do not exclude each other.
        _lock = new Object();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < dataSource.size(); i ++)
                {
                    UserInfoModel model = dataSource.get(i);
                    try {
                        // Submissions are spaced one second apart. For 3 users, the last task is
                        // queued about 3 seconds after the thread starts.
                        Thread.sleep(1000);
                        _executorService.execute(new SendMessageTask( model, completed));
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The queued sends still run; the pool's threads end after them.
                _executorService.shutdown();
            }
        }).start();
    }

    /**
     * Runnable that builds and sends one greeting to _userInfoModel; it reads the outer instance's
     * _lock and _taskNumber.
     */
    private class SendMessageTask implements Runnable {

        private UserInfoModel _userInfoModel;
        private IGreetMessageSendCompleted _completed;
        private UserInfoModel _currentUser;

        private SendMessageTask(UserInfoModel userInfoModel, IGreetMessageSendCompleted completed) {
            this._userInfoModel = userInfoModel;
            this._completed = completed;
            // The current user is looked up when the task is constructed, on the submitting
            // thread; it must be non-null, because run reads its user id.
            this._currentUser = UserInfoCache.getUserInfoWithTargetId(QMShared.currentUserId());
        }

        @Override
        public void run() {
            // Only one task at a time builds and hands its message to QMSocket; the field is read
            // when run starts, so a later call that replaces _lock changes which monitor is used.
            synchronized (_lock) {
                String message = _userInfoModel.getGreetText();
                if (TextUtils.isEmpty(message)) {
                    // An empty greet text is replaced with a fixed default text.
                    message = "默认打招呼消息~";
                }

                final Message msg = getBaseSendMessage(MsgType.TEXT);
                TextMsgBody body = new TextMsgBody();
                body.setMessage(message);
                msg.setBody(body);
                // The message id is the random UUID assigned in getBaseSendMessage.
                msg.setMsgId(msg.getUuid());
                msg.setTargetUser(_userInfoModel);
                msg.setCurrentUser(_currentUser);
                msg.setMessageFrom(Message.SSChatMessageFromMe);

                final String currentId = _currentUser.getUserId();
                final String targetId = _userInfoModel.getUserId();

                msg.setRead(true);
                // Tagged as a greeting and marked read, so the sender's own copy is stored as
                // already seen.
                msg.setMsgTag(Message.MessageTag_greet);
                msg.setMsgTime(msg.getSentTime());
                msg.setCurrentId(currentId);
                msg.setTargetId(targetId);
                msg.setMsgType(MsgType.TEXT);
                msg.setIos_msgType(Message.SSChatMessageTypeText);
                msg.setText(message);

                // The send result arrives through this callback; only this path marks the message
                // SENT, caches it and counts it down.
                QMSocket.SendMessage(msg, new QMSocket.SendMessageCallBackBlock() {
                    @Override
                    public void onSendMessage(String  messageId, int type, Message message) {
                        msg.setSentStatus(MsgSendStatus.SENT);

                        // 缓存打招呼的消息
                        QMMessageCache.saveMessage(msg);

                        _taskNumber -= 1;
                        // Reports true when the count reaches zero or below; it is not reported
                        // again unless more callbacks arrive with the count still at or below
                        // zero.
                        if (_taskNumber <= 0 &&
                                _completed != null) {
                            _completed.completed(true);
                        }
                    }
                });
            }
        }
    }


    public QMGreetLogic() {

    }

    /**
     * Gives each outgoing message a random UUID, the current time in milliseconds as its sent
     * time, and SENDING status; the send callback later changes the status to SENT.
     */
    private Message getBaseSendMessage(MsgType msgType) {
        Message message = new Message();
        message.setUuid(UUID.randomUUID() + "");
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(MsgSendStatus.SENDING);
        message.setMsgType(msgType);
        return message;
    }

}
