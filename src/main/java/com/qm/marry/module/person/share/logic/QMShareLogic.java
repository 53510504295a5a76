/*
 * Fetches share information from the server in two ways and hands the result to a caller-supplied
 * callback. getShareInfo packs version, app id, channel, user id and token into a map, serializes
 * it with fastjson, encrypts it with SecurityUtil and POSTs only the ciphertext as the field "v1".
 * getShareInfoWithType sends type, user id and token as plain GET query parameters. It then
 * converts the response's "body" into a QMShareModel. Both hand the call to QMURL.get and read the
 * "body" object of the JSON it delivers. The absolute URLs in API take precedence over the base
 * URL of whichever Retrofit instance creates it.
 */
package com.qm.marry.module.person.share.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.person.share.model.QMShareModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class QMShareLogic {
    /**
     * Receives the raw "body" object of the response, or null when encryption or response handling
     * fails.
     */
    public interface CallBack{
        void completed(JSONObject object);
    }
    
    public interface API {
        @POST("https://v1.service.example/api/Shares")
        Call<ResponseBody> getShareInfo(@Body Map<String,String> params);
        @GET("https://v1.service.example/api/Shares")
        Call<ResponseBody> getShareInfoWithType(@QueryMap Map<String,String > params);
    }

    public static void getShareInfo(CallBack callBack){
        API api  = QMURL.getOtherRetrofit().create(API.class);
        Map<String,String> params = new HashMap<>();
        params.put("version", Const.getVersion());
        params.put("appid", Const.APPId);
        params.put("channel", Const.Channel());
        params.put("userid", QMShared.currentUserId());
        params.put("token",QMToken.getLocalToken());


        // The whole parameter map becomes one JSON string, so the server sees only the encrypted
        // "v1" value, never the individual fields.
        String json = JSON.toJSONString(params);
        Map<String,String> data = new HashMap<>();
        String v1 = SecurityUtil.encrypt(json);
        // An empty ciphertext ends the call here with a null result and no network request.
        if(TextUtils.isEmpty(v1)){
            callBack.completed(null);
            return;
        }
        data.put("v1",v1);

        Call<ResponseBody> call = api.getShareInfo(data);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject object) {
                // Any exception raised in this block skips the return and falls through to the
                // null callback below.
                try {
                    // optJSONObject yields null when "body" is missing or is not an object, so the
                    // caller can receive null even on this path.
                    JSONObject body = object.optJSONObject("body");
                    callBack.completed(body);
                    return;
                }catch (Exception e){}
                callBack.completed(null);
            }
        });
    }

    public interface ShareCallBack{
        void completed(QMShareModel shareInfo);
    }

    public static void getShareInfoWithType(int type,ShareCallBack callBack){
        // Uses a different Retrofit instance from getShareInfo, although both share the same API
        // interface.
        API api  = QMURL.getMarryRetrofit().create(API.class);
        // raw map: "type" is sent as an int value
        Map params = new HashMap<>();
        params.put("type",type);
        params.put("userid",QMShared.currentUserId());
        params.put("token",QMToken.getLocalToken());

        Call<ResponseBody> call = api.getShareInfoWithType(params);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject object) {
                try {
                    JSONObject result = object.optJSONObject("body");
                    // If "body" is absent, result is null and toString throws. The catch turns
                    // that, and any fastjson mapping failure, into a null callback.
                    QMShareModel shareInfo = JSON.parseObject(result.toString(),QMShareModel.class);
                    callBack.completed(shareInfo);
                    return;
                }catch (Exception e){}
                callBack.completed(null);
            }
        });
    }
}
