/*
 * Posts a chat action for the logged-in user to the server and keeps per-conversation flags in
 * local config. saveChatWithAction builds a parameter map from app constants plus the stored user
 * id and token, serializes it to JSON, encrypts it into a single v1 field and passes the Retrofit
 * call to QMURL.get, whose callback forwards the response code and message to an IChatCompleted.
 * The first-reply and first-send method pairs read and write boolean flags keyed by both user ids.
 */
package com.qm.marry.module.chat.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMChatLogic {

    public static int ChatAction_BlurLimit = 3;

    public static int ChatAction_NewChat = 1;
    public static int ChatAction_NewReply = 2;

    public static void saveChatWithAction(int act,String touid,IChatCompleted completed) {
        API_Chat api_chat = QMURL.getMarryRetrofit().create(API_Chat.class);

        String uid = QMShared.currentUserId();
        String token = QMToken.getLocalToken();



        Map<String,Object> param = new HashMap<>();
        param.put("appid", Const.APPId);
        param.put("version",Const.getVersion());
        param.put("channel",QMShared.virtualChannel());
        param.put("real_channel",Const.Channel());

        // Both a stored user id and a token are required; if either is missing, the callback
        // receives -1 with a re-login message and no request is sent.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            param.put("act",act);
            // A null or empty touid is sent as an empty string rather than left out of the map.
            param.put("touid",TextUtils.isEmpty(touid) ? "" : touid);
            param.put("userid",uid);
            param.put("token",token);
        } else {
            if (completed != null) {
                completed.completed(-1,"请求错误，请重新登录。");
            }
            return;
        }

        // Review parameters are added under log only when they are non-empty.
        String log = QMReview.getReviewParameters();
        if (!TextUtils.isEmpty(log)) {
            param.put("log", log);
        }

        String jsonParam = JSON.toJSONString(param);

        System.out.println("-----------" + act);

        Map<String, String> params = new HashMap<>();
        // The server receives only the encrypted JSON under v1, not the individual fields.
        params.put("v1", SecurityUtil.encrypt(jsonParam));

        QMURL.get(api_chat.saveChatWithAction(params), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {
                // optInt gives 0 and optString an empty string when the response lacks these keys.
                int status = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");


                if (completed != null) {
                    completed.completed(status,msg);
                }
            }
        });
    }

    public interface API_Chat {
        @POST("https://api.example/api/Q9")
        Call<ResponseBody> saveChatWithAction(@Body Map<String, String> param);
    }

    public interface IChatCompleted {
        void completed(int code, String msg);
    }

    //判断是否发过第一条消息
    public static void saveFirstReply(String myUid, String uid) {
        // The key joins both ids and a suffix, so myUid "1" and uid "23" give "123_first_reply".
        Config.putBoolean(myUid + uid + "_first_reply", true);
    }

    public static boolean firstReply(String myUid, String uid) {
        // Returns false until saveFirstReply has stored true for the same id pair.
        return Config.getBoolean(myUid + uid + "_first_reply", false);
    }

    public static void saveFirstSend(String myUid, String uid) {
        Config.putBoolean(myUid + uid + "_first_send", true);
    }

    public static boolean firstSend(String myUid, String uid) {
        return Config.getBoolean(myUid + uid + "_first_send", false);
    }

}
