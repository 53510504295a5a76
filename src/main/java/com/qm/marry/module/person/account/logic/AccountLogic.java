/*
 * Wraps the account endpoints for password reset and phone rebinding: each static method builds a
 * parameter map, sends it through a Retrofit call made from the nested API interface, and hands
 * the parsed JSON reply to QMURL.get, whose callback unpacks code, msg and body into a
 * method-specific callback interface. The two password requests serialize their map to JSON,
 * encrypt it with SecurityUtil and send only that cipher text under the single key v1, while both
 * phone requests send their fields as they are. Login state is read at call time from
 * QMShared.currentUserId and QMToken.getLocalToken. Passwords leave the device only as the
 * SecurityUtil.md5ForUpper32 hash, and saveUserPassword stores the plain password locally only on
 * a success code.
 */
package com.qm.marry.module.person.account.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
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

public class AccountLogic {

    public static void getResetPasswordValifyCode(String phone, final CallBack callBack) {

        // A new API proxy is created on every call; because each endpoint in API carries an
        // absolute URL, Retrofit uses that URL rather than the base URL of this instance.
        AccountLogic.API api = QMURL.getMarryRetrofit().create(AccountLogic.API.class);

        Map<String, String> map = new HashMap<>();

        map.put("number", phone);
        map.put("itemid", Const.ItemId);
        map.put("appid", Const.APPId);
        map.put("version", Const.getVersion());

        String userId = QMShared.currentUserId();
        String token = QMToken.getLocalToken();

        Call<ResponseBody> call;

        // Without a stored user id or token the request carries only number, itemid, appid and
        // version; when both exist, userid and token are added. In both branches the whole map is
        // JSON-encoded, encrypted and replaced by a one-entry map, so the server receives a single
        // v1 query parameter.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {

            String jsonString = JSON.toJSONString(map);
            jsonString = SecurityUtil.encrypt(jsonString);

            map = new HashMap<>();
            map.put("v1", jsonString);

            call = api.getResetPasswordValifyCode(map);
        } else {

            map.put("userid", userId);
            map.put("token", token);

            String jsonString = JSON.toJSONString(map);
            jsonString = SecurityUtil.encrypt(jsonString);

            map = new HashMap<>();
            map.put("v1", jsonString);

            call = api.getResetPasswordValifyCode(map);
        }

        // The reply is read with opt getters, which return defaults instead of throwing. An absent
        // body yields PhoneCode "-1" and Code "false", and an exception yields null for both. The
        // callback takes its values from the body in the order PhoneCode, Code, Message.
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                    int code = responseObject.optInt("code");
                    String msg = responseObject.optString("msg");
                    JSONObject body = responseObject.optJSONObject("body");
                    if (body == null) {
                        callBack.completed("-1", "false", "获取失败");
                        return;
                    }

                    String PhoneCode = body.optString("PhoneCode");
                    String Message = body.optString("Message");
                    String Code = body.optString("Code");

                    callBack.completed(PhoneCode, Code, Message);
                } catch (Exception e) {
                    callBack.completed(null,null,"获取失败");
                }
            }
        });
    }

    /**
     * Every value arrives as a string copied from the reply body; PhoneCode is "-1" when the reply
     * has no body and null after an exception.
     */
    public interface CallBack {
        void completed(String PhoneCode, String Code, String Message);
    }

    public static void saveUserPassword(String phone, final String password, String phoneCode, final SaveCallBack callBack) {

        final AccountLogic.API api = QMURL.getMarryRetrofit().create(AccountLogic.API.class);

        // Only the hash is sent. The keys here are capitalized (Password, Phone, PhoneCode),
        // unlike the lowercase keys of the code request.
        String md5PSW = SecurityUtil.md5ForUpper32(password);

        Map<String, String> Params = new HashMap<>();

        Params.put("Password", md5PSW);
        Params.put("Phone", phone);
        Params.put("PhoneCode", phoneCode);

        // Serialized, encrypted and wrapped as the single v1 field, then POSTed as the body to the
        // same path that the code request GETs.
        String jsonString = JSON.toJSONString(Params);

        jsonString = SecurityUtil.encrypt(jsonString);

        Params = new HashMap<>();
        Params.put("v1", jsonString);

        Call<ResponseBody> call = api.saveUserPassword(Params);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                    // If the reply has no body, body.optString throws, so the catch reports userId
                    // null and code -1. On a reply that has a body, the server code and msg always
                    // reach the callback, but the password is saved locally only when code equals
                    // Const.HTTP_Response_Code_Success.
                    JSONObject body = responseObject.optJSONObject("body");
                    int code = responseObject.optInt("code");
                    String msg = responseObject.optString("msg");

                    String userId = body.optString("userid");

                    if (code == Const.HTTP_Response_Code_Success) {
                        QMShared.savePassword(password);
                    }

                    callBack.completed(userId, code, msg);
                } catch (Exception e) {
                    callBack.completed(null, -1, "保存失败");
                }
            }

        });

    }

    public interface SaveCallBack {
        /**
         * userId comes from the reply body; code is the server code, or -1 after an exception.
         */
        void completed(String userId, int code, String msg);
    }

    /**
     * One endpoint serves two actions. When action equals Const.RESET_PHONE_ACTION_BIND_PHONE,
     * newPhoneOrPassword is the new phone and phoneCode is sent. Any other action treats it as a
     * password, sends its hash under Psw and ignores phoneCode. Example: the bind action sends
     * Phone_old, ac, Phone_new, PhoneCode, Userid and token.
     */
    public static void saveUserPhone(String newPhoneOrPassword, String oldPhone, int action, String phoneCode, final SavePhoneCallBack callBack) {

        final AccountLogic.API api = QMURL.getMarryRetrofit().create(AccountLogic.API.class);

        // The map is raw because ac holds an Integer beside the string values; it is POSTed as the
        // body without v1 encryption.
        Map Params = new HashMap<>();

        Params.put("Phone_old", oldPhone);
        Params.put("ac", action);

        if (action == Const.RESET_PHONE_ACTION_BIND_PHONE) {
            Params.put("Phone_new", newPhoneOrPassword);
            Params.put("PhoneCode", phoneCode);
        } else {
            String md5PSW = SecurityUtil.md5ForUpper32(newPhoneOrPassword);
            Params.put("Psw", md5PSW);
        }

        // Read before the request, so success and failure callbacks both report the id that was
        // sent, not one from the server.
        String userId = QMShared.currentUserId();
        Params.put("Userid", userId);
        Params.put("token", QMToken.getLocalToken());

        Call<ResponseBody> call = api.checkPhoneCallBack(Params);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                    JSONObject body = responseObject.optJSONObject("body");

                    int code = responseObject.optInt("code");
                    // Unlike optString, getString throws when msg is absent, so such a reply
                    // reports code -1 with the fixed failure text.
                    String msg = responseObject.getString("msg");

                    callBack.completed(userId, code, msg);
                } catch (Exception e) {
                    callBack.completed(userId, -1, "验证失败");
                }
            }
        });

    }

    public interface SavePhoneCallBack {
        void completed(String userId, int code, String msg);
    }

    //============================  Reset Phone ============================================
    public static void getResetPhoneValifyCode(String newPhone, final ResetPhoneValifyCodeCallBack callBack) {

        // Unlike the password code request, this one always adds userid and token and sends the
        // fields as plain query parameters, so it expects a logged-in user.
        final AccountLogic.API api = QMURL.getMarryRetrofit().create(AccountLogic.API.class);

        Map<String, String> map = new HashMap<>();

        map.put("number", newPhone);
        map.put("itemid", Const.ItemId);
        map.put("appid", Const.APPId);
        map.put("version", Const.getVersion());
        map.put("userid", QMShared.currentUserId());
        map.put("token", QMToken.getLocalToken());

        Call<ResponseBody> call = api.getResetPhoneValifyCode(map);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                    int code = responseObject.optInt("code");
                    String msg = responseObject.optString("msg");

                    JSONObject body = responseObject.optJSONObject("body");
                    // An absent body still passes the server code and msg, with phoneCode "-1", so
                    // callers can show the server's reason; an exception reports "-1" and code -1.
                    if (body == null) {
                        callBack.completed("-1", code, msg);
                        return;
                    }

                    String phoneCode = body.optString("PhoneCode");

                    callBack.completed(phoneCode, code, msg);
                } catch (Exception e) {
                    callBack.completed("-1", -1, "获取失败");
                }
            }
        });
    }

    public interface ResetPhoneValifyCodeCallBack {
        void completed(String phoneCode, int code, String msg);
    }

    /**
     * Paths are shared by method: ResetPhone is GET for the phone code and POST for the change,
     * and Q8 is GET for the password code and POST for saving the password.
     */
    public interface API {
        @POST("https://v1.service.example/api/ResetPhone")
        Call<ResponseBody> checkPhoneCallBack(@Body Map<String, String> Params);

        @GET("https://v1.service.example/api/Q8")
        Call<ResponseBody> getResetPasswordValifyCode(@QueryMap Map<String, String> map);

        @GET("https://v1.service.example/api/ResetPhone")
        Call<ResponseBody> getResetPhoneValifyCode(@QueryMap Map<String, String> map);

        @POST("https://v1.service.example/api/Q8")
        Call<ResponseBody> saveUserPassword(@Body Map<String, String> Params);
    }

}
