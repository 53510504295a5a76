/*
 * Wraps the two registration requests. Each builds a parameter map, serialises it to JSON with
 * fastjson, encrypts it with SecurityUtil into a single v1 parameter and sends it through QMURL
 * using the API interface. Replies are read as JSONObject and passed to the caller's callback.
 * Registration also stores the user id, phone and password in QMShared when the reply carries a
 * non-empty UserId.
 */
package com.qm.marry.module.login.register.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class RegisterLogic {
    public interface RegisterCallBack {
        public void completed(int code, String msg, String userId);
    }

    public interface VerifyCallBack {
        public void completed(String code, String msg, String phoneCode);
    }

    /**
     * phone and password are final because the reply callback stores them; the psw field carries
     * SecurityUtil.md5ForUpper32 of the password.
     */
    public static void saveRegisterUser(final String phone, final String password, String shareId, String phoneCode, final RegisterCallBack completed) {
        API api = QMURL.getMarryRetrofit().create(API.class);
        String urlPass = SecurityUtil.md5ForUpper32(password);

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("psw", urlPass);
        params.put("PhoneCode", phoneCode);
        params.put("shebei", QMShared.getShebei());
        params.put("dts", QMDate.getTimestamp());
        params.put("sys", "Android");
        params.put("channel", QMShared.virtualChannel());
        params.put("real_channel", Const.Channel());
        params.put("appid", Const.APPId);
        // The uid is the argument if non-empty, else the stored share id, else "m". For example,
        // RegisterActivity passes "", so with nothing stored the uid becomes m.
        String shareUserId = shareId;
        if (TextUtils.isEmpty(shareUserId)) {
            shareUserId = QMShared.getShareId();
            if(TextUtils.isEmpty(shareUserId)){
                shareUserId = "m";
            }
        }
        params.put("uid", shareUserId);

        String json = JSON.toJSONString(params);

        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("v1", SecurityUtil.encrypt(json));
        QMURL.get(api.saveRegisterUser(urlParams), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject obj) {
                // optInt yields 0 when code is missing, which the caller then compares against its
                // success code.
                int code = obj.optInt("code");
                String msg = obj.optString("msg");
                String userId = "";
                try {
                    if (obj.has("body")) {
                        JSONObject body = obj.optJSONObject("body");
                        if (body.has("UserId")) {
                            userId = body.optString("UserId");
                            // Credentials are saved only when the server returned a non-empty
                            // UserId.
                            if (!TextUtils.isEmpty(userId)) {
                                QMShared.saveCurrentUserId(userId);
                                QMShared.savePhone(phone);
                                QMShared.savePassword(password);
                            }
                        }
                    }
                    // The callback is reached in both the normal and the exception path, so
                    // whenever QMURL delivers a reply the caller hears back, with an empty userId
                    // if none was found.
                    if (completed != null) {
                        completed.completed(code, msg, userId);
                    }
                } catch (Exception ep) {
                    ep.printStackTrace();
                    if (completed != null) {
                        completed.completed(code, msg, userId);
                    }
                }
            }
        });
    }

    /**
     * Unlike registration, the phone goes under number, and itemid and version are added to the
     * parameters.
     */
    public static void getValifyCodeWithPhone(String phone, final VerifyCallBack completed) {
        API api = QMURL.getMarryRetrofit().create(API.class);

        Map<String, Object> params = new HashMap<>();
        params.put("number", phone);
        params.put("dts", QMDate.getTimestamp());
        params.put("appid", Const.APPId);
        params.put("itemid", Const.ItemId);
        params.put("version", Const.getVersion());
        String json = JSON.toJSONString(params);

        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("v1", SecurityUtil.encrypt(json));

        QMURL.get(api.getValifyCodeWithPhone(urlParams), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject object) {
                // Both default to empty, so a reply without a body yields empty values, which
                // RegisterActivity treats as a failed send.
                String phoneCode = "";
                String code = "";
                String msg = object.optString("msg");
                try {
                    if (object.has("body")) {
                        JSONObject body = object.optJSONObject("body");
                        phoneCode = body.optString("PhoneCode");
                        code = body.optString("Code");
                    }
                    if (completed != null) {
                        completed.completed(code, msg, phoneCode);
                    }
                } catch (Exception ep) {
                    ep.printStackTrace();
                    if (completed != null) {
                        completed.completed(code, msg, phoneCode);
                    }
                }
            }
        });
    }

    /**
     * Both methods target the same absolute address, which Retrofit uses in place of the base URL.
     * getValifyCodeWithPhone sends its map as query parameters and saveRegisterUser as the request
     * body.
     */
    public interface API {
        @GET("https://v1.example/api/Register")
        Call<ResponseBody> getValifyCodeWithPhone(@QueryMap Map<String, String> map);

        @POST("https://v1.example/api/Register")
        Call<ResponseBody> saveRegisterUser(@Body Map<String, String> map);
    }
}
