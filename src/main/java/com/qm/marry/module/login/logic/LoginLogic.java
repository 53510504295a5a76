/*
 * Logs a user in by phone and password. saveLoginUser builds a parameter map with device, channel,
 * app and location details, serialises it to JSON with fastjson, passes it through
 * SecurityUtil.encrypt and posts it under the single field v1 via the Retrofit API interface.
 * QMURL.get hands the parsed JSON reply to an anonymous handler, which on a non-empty userid
 * stores the session (user id, password, gender, phone, birth, token) in QMShared and QMToken and
 * merges the profile into UserInfoCache. Each path through the handler ends by calling the
 * caller's CallBack with the uid or null plus the server code and message.
 */
package com.qm.marry.module.login.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LoginLogic {
    static public void saveLoginUser(final String phone, final String password, final CallBack callBack) {
        API api = QMURL.getMarryRetrofit().create(API.class);

        // Only the output of md5ForUpper32 is sent as psw; the password as passed in is kept for
        // the local save after a successful reply.
        String passwordMd5 = SecurityUtil.md5ForUpper32(password);

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("psw", passwordMd5);
        params.put("shebei", QMShared.getShebei());
        params.put("dts", QMDate.getTimestamp());
        params.put("channel", QMShared.virtualChannel());
        params.put("real_channel", Const.Channel());
        params.put("appid", Const.APPId);
        params.put("itemid", Const.ItemId);
        params.put("version", Const.getVersion());

        double latitude = QMShared.getLatitude();
        double longitude = QMShared.getLongitude();
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        // The log field is added only when review parameters exist, so the server sees it absent
        // rather than empty.
        String strLog = QMReview.getReviewParameters();
        if (!TextUtils.isEmpty(strLog)) {
            params.put("log", strLog);
        }

        String strParams = JSON.toJSONString(params);

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("v1", SecurityUtil.encrypt(strParams));

        QMURL.get(api.saveLogin(requestMap), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject result) {

                try {
                    int code = result.optInt("code");
                    String msg = result.optString("msg");

                    // Without a body the reply still reports the server code and message, but no
                    // uid.
                    if (result.has("body")) {
                        JSONObject body = result.getJSONObject("body");
                        JSONObject loginObject = body.optJSONObject("login");

                        // If body has no login object, loginObject is null and this call throws,
                        // which the catch turns into code -1.
                        String uid = loginObject.optString("userid");
                        int sex = loginObject.optInt("sex");
                        int levels = loginObject.optInt("level");
                        String birth = loginObject.optString("birth");

                        // An empty userid counts as a failed login: nothing is saved and the
                        // caller gets a null uid.
                        if (!TextUtils.isEmpty(uid)) {

                            QMShared.saveCurrentUserId(uid);
                            QMShared.savePassword(password);
                            QMShared.saveGender(sex);
                            QMShared.savePhone(phone);

                            if (!TextUtils.isEmpty(birth)) {
                                QMShared.saveBirth(birth);
                            }

                            QMToken.saveToken(loginObject.getString("token"));

                            UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(uid);
                            // A cached entry with an empty user id is treated as absent, and a
                            // fresh model is filled instead.
                            if (TextUtils.isEmpty(userInfoModel.getUserId())) {
                                userInfoModel = new UserInfoModel();
                            }
                            userInfoModel.setPhone(phone);
                            userInfoModel.setUserId(uid);
                            userInfoModel.setGender(sex);
                            userInfoModel.setLevels(levels);
                            userInfoModel.setBirth(birth);

                            UserInfoCache.saveUserInfoModel(userInfoModel);
                            UserInfoCache.saveIsCheck(body.optJSONObject("isCheck"));
                            UserInfoCache.saveUpdateUserDatas(body.optJSONObject("updateUserDatas"));
                            UserInfoCache.saveGreting(body.optJSONObject("greting"));

                            callBack.completed(uid, code, msg);
                        } else {
                            callBack.completed(null, code, msg);
                        }

                    } else {
                        callBack.completed(null, code, msg);
                    }
                } catch (Exception e) {
                    // Any exception in parsing or saving ends here with code -1 and a fixed
                    // failure message, so the caller still receives a callback.
                    callBack.completed(null, -1, "登录失败");
                }
            }
        });
    }

    /**
     * Retrofit interface posting the v1 map as the request body to the login endpoint.
     */
    public interface API {
        @POST("https://v1.app.example/api/Q19")
        Call<ResponseBody> saveLogin(@Body Map<String, String> body);
    }

    /**
     * Receives uid (null unless login succeeded), the server code (or -1 on exception) and the
     * server message.
     */
    public interface CallBack {
        void completed(String uid, int code, String msg);
    }
}
