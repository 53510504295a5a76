/*
 * Fetches and saves the current user's verification record. getAuthInfo maps the response body
 * onto AuthModel with fastjson. It then replaces each of the four photo fields with an AlbumModel
 * list parsed from the matching packed string. saveUserAuth merges the caller's fields into an
 * authenticated request. Both methods report through their callbacks even when parsing fails,
 * passing an empty model or a -1 code.
 */
package com.qm.marry.module.person.auth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.person.album.model.AlbumModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class AuthLogic {

    public static void getAuthInfo(CallBack callBack) {
        API api = QMURL.getMarryRetrofit().create(API.class);

        Map<String, String> data = new HashMap<>();
        data.put("uid", QMShared.currentUserId());
        data.put("token", QMToken.getLocalToken());
        QMURL.get(api.getAuthInfo(data), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {
                try {
                    // A missing body, a failed mapping or a bad audit number throws, and the catch
                    // then delivers an empty AuthModel instead.
                    JSONObject body = jsonObject.optJSONObject("body");
                    AuthModel model;
                    model = JSON.parseObject(body.toString(), AuthModel.class);
                    // The packed photo strings are parsed here rather than by fastjson. Each one
                    // becomes a list of AlbumModel items with url and audit.
                    String imageUrls = body.optString("Realname_Photos");
                    model.setRealname_Array(formatStringToArray(imageUrls));
                    imageUrls = body.optString("Education_Photos");
                    model.setEducation_Array(formatStringToArray(imageUrls));
                    imageUrls = body.optString("Vehicle_Photos");
                    model.setVehicle_Array(formatStringToArray(imageUrls));
                    imageUrls = body.optString("House_Photos");
                    model.setHouse_Array(formatStringToArray(imageUrls));
                    if (model == null) {
                        model = new AuthModel();
                    }
                    callBack.completed(model);
                } catch (Exception e) {
                    callBack.completed(new AuthModel());
                }
            }
        });
    }

    /**
     * Splits a list of url@audit entries joined by >>> into models, and returns an empty list for
     * empty input. Example: "a.jpg@2>>>b.jpg" gives a.jpg with audit 2 and b.jpg with its audit
     * left unset, because an entry without @ has no audit part. A non-numeric audit throws
     * NumberFormatException to the caller.
     */
    private static List<AlbumModel> formatStringToArray(String string) {
        List<AlbumModel> models = new ArrayList<>();
        if (TextUtils.isEmpty(string)) {
            return models;
        }
        String[] array = string.split(">>>");
        for (int i = 0; i < array.length; i++) {
            String urlStr = array[i];
            AlbumModel model = new AlbumModel();
            String[] urlAndAudit = urlStr.split("@");
            if (urlAndAudit.length > 0) {
                String url = urlAndAudit[0];
                model.setUrl(url);
            }
            if (urlAndAudit.length > 1) {
                String auditString = urlAndAudit[1];
                if (TextUtils.isEmpty(auditString)) {
                    auditString = "0";
                }
                int audit = Integer.parseInt(auditString);
                model.setAudit(audit);
            }
            models.add(model);
        }
        return models;
    }

    public static void saveUserAuth(Map map, SaveUserAuthCallBack callBack) {
        API api = QMURL.getMarryRetrofit().create(API.class);
        Map<String, String> data = new HashMap<>();
        // The base fields are put first, so a Uid or token key in the caller's map overwrites
        // them.
        data.put("Uid", QMShared.currentUserId());
        data.put("token", QMToken.getLocalToken());

        data.putAll(map);
        QMURL.get(api.saveUserAuth(data), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    callBack.completed(code, msg);
                } catch (Exception e) {
                    // Any exception while reading the response is reported as -1 with a
                    // save-failed message.
                    callBack.completed(-1, "保存失败");
                }
            }
        });
    }


    public interface CallBack {
        void completed(AuthModel model);
    }

    public interface SaveUserAuthCallBack {
        void completed(int code, String msg);
    }

    /**
     * The absolute URLs in the annotations override the base URL of the Retrofit instance. Reads
     * send their fields as query parameters, and saves send them as a body.
     */
    public interface API {

        @GET("https://api.example/api/AtCenter")
        Call<ResponseBody> getAuthInfo(@QueryMap Map<String, String> data);

        @POST("https://api.example/api/AtCenter")
        Call<ResponseBody> saveUserAuth(@Body Map<String, String> data);
    }
}
