/*
 * Sends an on/off setting (act as 1 or 0) to a remote endpoint together with app, version, channel
 * and session fields. saveYuanfenHelper collects the fields and returns code -1 early if the user
 * id or token is missing. Otherwise it serializes the map to JSON with fastjson, encrypts it into
 * the single form field "v1", posts it through QMURL.get, and passes the response's code and msg
 * to ICompleted.
 */
package com.qm.marry.module.person.setting.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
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

public class QMSettingLogic {

    public interface API_Yuanfen {
        @POST("https://v1.service.example/api/Q14")
        Call<ResponseBody> saveYuanfenHelper(@Body Map<String,String> parameters);
    }

    public interface ICompleted{
        /**
         * code is the server's value, or -1 when the request is never sent because session data is
         * missing.
         */
        void completed(int code, String msg);
    }

    public static void saveYuanfenHelper(boolean act, ICompleted completed) {
        API_Yuanfen api = QMURL.getMarryRetrofit().create(API_Yuanfen.class);
        String userid = QMShared.currentUserId();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("appid", Const.APPId);
        parameters.put("version", Const.getVersion());
        parameters.put("channel", QMShared.virtualChannel());
        parameters.put("real_channel", Const.Channel());
        // The flag goes out as the integer 1 or 0, not as a JSON boolean.
        parameters.put("act", act ? 1 : 0);
        String token = QMToken.getLocalToken();
        // This runs after the common fields are filled but before any network call. The callback
        // fires at once on the calling thread with -1.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(token)) {
            completed.completed(-1, "请求错误，请重新登录。");
            return;
        }
        parameters.put("userid",userid);
        parameters.put("token",token);
        String log = QMReview.getReviewParameters();
        // The "log" key is left out entirely when there is nothing to report.
        if (!TextUtils.isEmpty(log))
            parameters.put("log", log);
        String jsonStr = JSON.toJSONString(parameters);
        Map<String,String> map = new HashMap<>();
        // The whole JSON string, user id and token included, is encrypted into one value. "v1" is
        // the only field the endpoint receives.
        String encodeStr = SecurityUtil.encrypt(jsonStr);
        map.put("v1", encodeStr);

        QMURL.get(api.saveYuanfenHelper(map), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                // optInt gives 0 and optString gives "" when the response lacks those keys, so a
                // malformed reply reaches the caller as code 0.
                int code = responseObject.optInt("code");
                String msg = responseObject.optString("msg");
                if (completed != null)
                    completed.completed(code, msg);
            }
        });
    }

}
