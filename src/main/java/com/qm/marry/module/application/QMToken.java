/*
 * Fetches a request token from a remote endpoint using the stored user id and password, caches it
 * through QMShared, and reports the result through CallBack. getToken hashes the password and
 * packs userid, psw and dts into JSON. It then encrypts that JSON and posts it as field "v1",
 * reading "code" and "body.token" from the reply. A static counter tracks failing replies across
 * calls and is reset on success or once it exceeds 3.
 */
package com.qm.marry.module.application;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMToken {
    /**
     * 获取Token返回回执
     */
    public interface CallBack {
        /**
         * Receives null when credentials are missing, encryption yields nothing, or parsing fails
         * before the token is read.
         */
        public void completed(String token);
    }
    private static int reconnetedTimes = 0;
    private static QMToken.CallBack out_callBack;
    /**
     * 获取Token
     */
    public static void getToken(QMToken.CallBack callBack) {
        out_callBack  = callBack;
        API api = QMURL.getMarryRetrofit().create(API.class);
        String userId = QMShared.currentUserId();
        String password = QMShared.password();
        // Both stored values are required; otherwise the callback runs synchronously with null and
        // no request is sent.
        if (!TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(password)) {
            // Hashed with SecurityUtil.md5ForUpper32 only inside the payload; the stored password
            // stays as saved.
            password = SecurityUtil.md5ForUpper32(password);

            Map<String, Object> param = new HashMap<>();
            param.put("userid", userId);
            param.put("psw", password);
            param.put("dts", QMDate.getTimestamp());
            String paramJson = JSON.toJSONString(param);
            Map<String, String> params = new HashMap<>();
            String json = SecurityUtil.encrypt(paramJson);

            // An empty encrypted payload sends no request and completes with null at once.
            if (TextUtils.isEmpty(json)) {
                callBack.completed(null);
            } else {
                params.put("v1", json);
                QMURL.get(api.getToken(params), new QMURL.CallBack() {
                    @Override
                    public void completed(JSONObject dic) {
                        String token = null;
                        try {
                            // The token is read before the code, so a missing body or token goes
                            // to the catch block with token still null.
                            JSONObject body = dic.getJSONObject("body");
                            token = body.getString("token");
                            final int code = dic.getInt("code");
                            // The token is cached before the callback runs, so getLocalToken
                            // inside the callback already returns it.
                            if (code == Const.HTTP_Response_Code_Success) {
                                reconnetedTimes = 0;
                                QMShared.saveRequstToken(token);
                                callBack.completed(token);
                            } else {
                                // Starting from 0, the first four failing replies only call
                                // reconnected and raise the counter to 4. The fifth sees 4 > 3,
                                // resets the counter and passes the token to the callback.
                                if (reconnetedTimes > 3) {
                                    reconnetedTimes = 0;
                                    callBack.completed(token);
                                } else {
                                    QMToken.reconnected();
                                    reconnetedTimes += 1;
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure delivers whatever token was read, possibly null.
                            callBack.completed(token);
                        }
                    }
                });
            }
        } else {
            callBack.completed(null);
        }
    }

    /**
     * 获取本地存储的token
     *
     * @return Token
     */
    public static String getLocalToken() {
        return QMShared.requstToken();
    }

    public static void saveToken(String token) {
        // Empty tokens are ignored so the cached one is kept.
        if (TextUtils.isEmpty(token))
            return;
        QMShared.saveRequstToken(token);
    }

    private static void reconnected() {

    }


    public interface API {
        //获取Token
        @POST("https://v1.api-host.example/api/Q1")
        Call<ResponseBody> getToken(@Body Map<String, String> body);
    }

}
