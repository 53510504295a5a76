/*
 * Sends a user feedback entry to a remote endpoint and reports the server's reply through a
 * callback. saveFeedBack builds a string map from the given content and contact plus app
 * identifiers, the current user's id, level, gender, app version and stored token. It then hands a
 * Retrofit call made from API to QMURL.get, and the JSON reply's code and msg are passed to the
 * caller's CallBack.
 */
package com.qm.marry.module.person.feedback.logic;

import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMFeedBackLogic {

    public static void saveFeedBack(String contents, String linkWay, final CallBack callBack) {
        //创建代理对象
        API api = QMURL.getOtherRetrofit().create(API.class);
        Map<String, String> params = new HashMap<String, String>();


        params.put("Content", contents);
        params.put("Contacts", linkWay);


        //事物id
        params.put("itemid", Const.ItemId);
        //app id
        params.put("appid", Const.APPId);
        //用户等级
        String userId = QMShared.currentUserId();
        UserInfoModel userInfo = UserInfoCache.getUserInfoWithTargetId(userId);
        String levels = String.valueOf(userInfo.getLevels());
        params.put("Levels", levels);
        //版本号
        params.put("version", Const.getVersion());
        //用户id
        params.put("userid", userId);
        //性别
        params.put("Sex", String.valueOf(QMShared.getGender()));
        //本地保存的Token
        params.put("token", QMToken.getLocalToken());


        QMURL.get(api.saveFeedBack(params), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject json) {
                // If the reply lacks code or msg, or code is not numeric, getInt or getString
                // throws and the caller gets -1 with a save-failed message instead.
                try {
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    callBack.completed(code, msg);
                } catch (Exception e) {
                    callBack.completed(-1, "保存失败");
                }
            }
        });
    }

    public interface API {
        /**
         * An absolute URL here makes Retrofit ignore the base URL of the Retrofit instance this
         * interface is created from.
         */
        @POST("https://feedback.example/api/Proposal")
        Call<ResponseBody> saveFeedBack(@Body() Map<String, String> body);
    }


    /**
     * Receives the server's result code and message, or -1 and a local failure message when the
     * reply can't be read.
     */
    public interface CallBack {
        void completed(int code, String msg);
    }
}
