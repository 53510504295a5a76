/*
 * Wraps three server calls for app-level settings, plus a hidden-module list read from a local
 * cache. postLoadings, getSystemConfig and saveActivation each build a map of app, channel and
 * user fields, serialise it to JSON with fastjson, encrypt it with SecurityUtil and send it as the
 * only field, v1, through QMURL, whose callback parses the reply. postLoadings stores the state it
 * gets through QMReview, getSystemConfig refreshes QMConfigCache, and saveActivation marks the
 * device in QMShared so that it runs only until it succeeds. getLoadings makes no request: it
 * turns the cached hide codes into Config flags and calls back synchronously.
 */
package com.qm.marry.module.application;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.function.socket.QMSocket;

import java.util.ArrayList;
import java.util.Collections;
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

public class QMConfig
{
    /**
     * Retrofit service created anew on each call from QMURL.getMarryRetrofit(); the body maps
     * passed to it hold only the encrypted v1 field.
     */
    public interface API
    {
        @GET("https://v1.app.example/api/Q5")
        Call<ResponseBody> getLoadings(@QueryMap Map<String, String> parameters);

        @POST("https://v1.app.example/api/Q5")
        Call<ResponseBody> postLoadings(@Body Map<String, String> parameters);

        @POST("https://v1.app.example/api/Q0")
        Call<ResponseBody> getSystemConfig(@Body Map<String, String> parameters);

        @POST("https://v1.app.example/api/Q7")
        Call<ResponseBody> saveActive(@Body Map<String, String> parameters);
    }

    public interface CallBack
    {
        /**
         * Receives the state from the server, or 0 when no request could be made or the reply
         * could not be read.
         */
        void completed(int reviewState);
    }

    public interface Array_CallBack
    {
        /**
         * Receives the raw comma-separated pieces of the cached hide string, not parsed codes.
         */
        void array_completed(List<String> hide_codeArray);
    }

    public interface SystemConfigCallBack
    {
        /**
         * Receives the reply's body object, or null when the reply lacked body, code or msg.
         */
        void completed(JSONObject body);
    }

    /** 设备激活 */
    public interface ISaveActiveCallBack
    {
        /**
         * Receives the reply's code, or 0 when the reply had none.
         */
        void completed(int code);
    }

    /** 审核模式 */
    public static String APP_Review_key = "APP_Review_key";
    /**
     * 0 is also what postLoadings hands its callback on any failure, but that fallback is never
     * saved, so the stored value stays as it was.
     */
    public static int Review_State_InReview = 0;
    public static int Review_State_Normal = 1;

    /** 系统配置参数 */
    public static String CONFIG_KEY_INCOME = "C1";
    public static String CONFIG_KEY_EDUCATION = "C2";
    public static String CONFIG_KEY_ROUTINE = "C3";
    public static String CONFIG_KEY_CONSTELLATION = "C4";
    public static String CONFIG_KEY_NATION = "C5";
    public static String CONFIG_KEY_FAITH = "C6";
    public static String CONFIG_KEY_INDUSTRY = "C7";
    public static String CONFIG_KEY_MARRY_STATUS = "C8";
    public static String CONFIG_KEY_MARRIAGE_TIME = "C9";
    public static String CONFIG_KEY_TARGET_HEIGHT = "C10";
    public static String CONFIG_KEY_TARGET_WEIGHT = "C11";
    public static String CONFIG_KEY_TARGET_AGE = "C12";
    public static String CONFIG_KEY_TARGET_EDUCATION = "C13";
    public static String CONFIG_KEY_TARGET_INCOME = "C14";
    public static String CONFIG_KEY_TARGET_MARRY_STATUS = "C15";
    public static String CONFIG_KEY_LEVEL = "C16";
    public static String CONFIG_KEY_Customer_Service = "C17";
    public static String CONFIG_KEY_Visitor_forbidden = "C20";
    public static String CONFIG_KEY_Smoking = "C21";
    public static String CONFIG_KEY_Drink = "C22";
    public static String CONFIG_KEY_Keeppets = "C23";
    public static String CONFIG_KEY_Cook = "C24";
    public static String CONFIG_KEY_OnlyChild = "C25";
    public static String CONFIG_KEY_HaveChildren = "C26";
    public static String CONFIG_KEY_NakedWedding = "C27";
    public static String CONFIG_KEY_DistanceLove = "C28";

    /** 发现、VIP服务、聊天、搜索、分享、认证、超级喜欢、最近访客、注销、客服
     * 以模块代码进行区分 */
    public static String APP_MODULE_KEY_Discovery = "APP_MODULE_KEY_Discovery";
    /**
     * Each module code is compared with the numbers in the cached hide list; the paired
     * APP_MODULE_KEY_ string is the Config key set to true when that module is hidden.
     */
    public static int APP_MODULE_Discovery = 6001;
    public static String APP_MODULE_KEY_Vip = "APP_MODULE_KEY_Vip";
    /**
     * Has no initializer here, so it holds 0; an empty or 0 entry in the hide list therefore
     * equals it and getLoadings skips that entry.
     */
    public static int APP_MODULE_Vip;
    public static String APP_MODULE_KEY_Chat = "APP_MODULE_KEY_Chat";
    public static int APP_MODULE_Chat;
    public static String APP_MODULE_KEY_Search = "APP_MODULE_KEY_Search";
    public static int APP_MODULE_Search = 6002;
    public static String APP_MODULE_KEY_Share = "APP_MODULE_KEY_Share";
    public static int APP_MODULE_Share = 6003;
    public static String APP_MODULE_KEY_AuthPay = "APP_MODULE_KEY_AuthPay";
    public static int APP_MODULE_AuthPay = 6004;
    public static String APP_MODULE_KEY_Like = "APP_MODULE_KEY_Like";
    public static int APP_MODULE_Like = 6005;
    public static String APP_MODULE_KEY_Latest_Visitor = "APP_MODULE_KEY_Latest_Visitor";
    public static int APP_MODULE_Latest_Visitor = 6006;
    public static String APP_MODULE_KEY_Logoff = "APP_MODULE_KEY_Logoff";
    public static int APP_MODULE_Logoff = 6007;
    public static String APP_MODULE_KEY_Customer_Service = "APP_MODULE_KEY_Customer_Service";
    public static int APP_MODULE_Customer_Service = 6008;

    /** 获取审核模式 */
    public static void postLoadings(final CallBack callBack)
    {
        API api = QMURL.getMarryRetrofit().create(QMConfig.API.class);

        Map<String, String> jsonParam = new HashMap<>();
        jsonParam.put("appid", Const.APPId);
        jsonParam.put("version", Const.getVersion());
        jsonParam.put("channel", QMShared.virtualChannel());
        jsonParam.put("real_channel", Const.Channel());
        String sCurrentUserId = QMShared.currentUserId();
        String sCurrentToken = QMToken.getLocalToken();
        // Without both a signed-in user id and a token no request is made, and the callback runs
        // at once on the calling thread with 0.
        if (TextUtils.isEmpty(sCurrentUserId) || TextUtils.isEmpty(sCurrentToken))
        {
            callBack.completed(0);
            return;
        }
        jsonParam.put("userid", sCurrentUserId);
        jsonParam.put("token", sCurrentToken);

        // User and location details from QMReview go along as one "key=value>>>key=value" string
        // under log when that string is non-empty.
        String sReviewParameters = QMReview.getReviewParameters();
        if (!TextUtils.isEmpty(sReviewParameters))
        {
            jsonParam.put("log", sReviewParameters);
        }

        String sAllParameters = JSON.toJSONString(jsonParam);
        Map<String, String> parameters = new HashMap<>();
        // The server sees only the encrypted JSON of all fields, under the single key v1.
        parameters.put("v1", SecurityUtil.encrypt(sAllParameters));
        QMURL.get(api.postLoadings(parameters), new QMURL.CallBack()
        {
            @Override
            public void completed(JSONObject jsonObject)
            {
                try
                {
                    JSONObject body = jsonObject.optJSONObject("body");
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");

                    // A reply with no body object makes this throw; the catch then reports 0
                    // without touching the stored state.
                    int reviewState = body.optInt("state");
                    // Saved before the callback, so code that reads QMReview.getReviewState inside
                    // the callback already sees the new value.
                    QMReview.saveReviewState(reviewState);
                    callBack.completed(reviewState);
                }
                catch (Exception e)
                {
                    callBack.completed(0);
                }
            }
        });
    }

    /** 获取模块隐藏 */
    public static void getLoadings(final Array_CallBack callBack)
    {
        // Uses only the cached string and calls back before returning; for example "6001,6003"
        // sets the Discovery and Share flags and passes ["6001", "6003"] on.
        String configStr = QMConfigCache.getHideCode();
        String[] config_Array = configStr.split(",");
        // Clearing every flag first means that a module missing from the current list is no longer
        // marked hidden from an earlier call.
        resetModuleCodes();
        for (String item : config_Array)
        {
            // Empty pieces, including the single piece that an empty string splits into, become 0;
            // a non-numeric piece makes parseInt throw out of this method before the callback
            // runs.
            if (TextUtils.isEmpty(item)) item = "0";
            int iCode = Integer.parseInt(item);
            /** 隐藏 */
            if (iCode == APP_MODULE_Discovery) Config.putBoolean(APP_MODULE_KEY_Discovery, true);
            else if (iCode == APP_MODULE_Vip || iCode == APP_MODULE_Chat) continue;
            else if (iCode == APP_MODULE_Search) Config.putBoolean(APP_MODULE_KEY_Search, true);
            else if (iCode == APP_MODULE_Share) Config.putBoolean(APP_MODULE_KEY_Share, true);
            else if (iCode == APP_MODULE_AuthPay) Config.putBoolean(APP_MODULE_KEY_AuthPay, true);
            else if (iCode == APP_MODULE_Like) Config.putBoolean(APP_MODULE_KEY_Like, true);
            else if (iCode == APP_MODULE_Latest_Visitor) Config.putBoolean(APP_MODULE_KEY_Latest_Visitor, true);
            else if (iCode == APP_MODULE_Logoff) Config.putBoolean(APP_MODULE_KEY_Logoff, true);
            else if (iCode == APP_MODULE_Customer_Service) Config.putBoolean(APP_MODULE_KEY_Customer_Service, true);
        }
        // The list keeps empty pieces as they were split, not the 0 they were mapped to above.
        List<String> hidden_list = new ArrayList<>(config_Array.length);
        Collections.addAll(hidden_list, config_Array);
        callBack.array_completed(hidden_list);
    }
    private static void resetModuleCodes()
    {
        List<String> keys = new ArrayList<>();
        keys.add(APP_MODULE_KEY_Discovery);
        keys.add(APP_MODULE_KEY_Vip);
        keys.add(APP_MODULE_KEY_Chat);
        keys.add(APP_MODULE_KEY_Search);
        keys.add(APP_MODULE_KEY_Share);
        keys.add(APP_MODULE_KEY_AuthPay);
        keys.add(APP_MODULE_KEY_Like);
        keys.add(APP_MODULE_KEY_Latest_Visitor);
        keys.add(APP_MODULE_KEY_Logoff);
        keys.add(APP_MODULE_KEY_Customer_Service);
        // All ten module keys are deleted, Vip and Chat included, although the loop above never
        // sets those two.
        for (String key : keys) Config.delete(key);
    }

    /** 获取系统配置 */
    public static void getSystemConfig(final SystemConfigCallBack callBack)
    {
        API api = QMURL.getMarryRetrofit().create(QMConfig.API.class);

        Map<String, String> jsonParam = new HashMap<>();
        jsonParam.put("appid", Const.APPId);
        jsonParam.put("version", Const.getVersion());
        jsonParam.put("channel", QMShared.virtualChannel());
        jsonParam.put("real_channel", Const.Channel());
        jsonParam.put("itemid", Const.ItemId);
        // Unlike postLoadings, a missing user does not stop the request; userid is simply left
        // out.
        String sCurrentUserId = QMShared.currentUserId();
        if (!TextUtils.isEmpty(sCurrentUserId)) jsonParam.put("userid", sCurrentUserId);

        final String sCacheTimestamp = QMConfigCache.getTimestampQ0();
        if (!TextUtils.isEmpty(sCacheTimestamp)) jsonParam.put("timestr", sCacheTimestamp);

        String sAllParameters = JSON.toJSONString(jsonParam);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("v1", SecurityUtil.encrypt(sAllParameters));
        QMURL.get(api.getSystemConfig(parameters), new QMURL.CallBack()
        {
            @Override
            public void completed(JSONObject jsonObject)
            {
                try
                {
                    // getJSONObject, getInt and getString throw when body, code or msg is missing
                    // or of the wrong type, so any such reply reports null and skips the cache
                    // write.
                    JSONObject body = jsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("code");
                    String sMessage = jsonObject.getString("msg");

                    /** 有配置数据时保存缓存 */
                    if (body != null) QMConfigCache.saveConfigCache(body);
                    // The cache is written before the callback, so the callback can read the
                    // refreshed values from QMConfigCache.
                    callBack.completed(body);
                }
                catch (Exception e)
                {
                    callBack.completed(null);
                }
            }
        });
    }

    /** 设备激活 */
    public static void saveActivation(final ISaveActiveCallBack callBack)
    {
        // Once a successful activation has stored the keychain value, later calls return here with
        // no request and without ever calling the callback.
        boolean saved = !TextUtils.isEmpty(QMShared.getKeychainImei());
        if (saved) return;

        API api = QMURL.getMarryRetrofit().create(QMConfig.API.class);

        Map<String, String> jsonParam = new HashMap<>();
        jsonParam.put("shebei", QMShared.getShebei());

        String sAllParameters = JSON.toJSONString(jsonParam);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("v1", SecurityUtil.encrypt(sAllParameters));
        QMURL.get(api.saveActive(parameters), new QMURL.CallBack()
        {
            @Override
            public void completed(JSONObject jsonObject)
            {
                // A reply without code, or with any code other than QMSocket.Response_Code_Succ,
                // leaves the device unmarked, so the next call sends the request again.
                int code = 0;
                if (jsonObject.has("code"))
                {
                    code = jsonObject.optInt("code");
                    if (code == QMSocket.Response_Code_Succ) QMShared.saveKeychainImei();
                }
                callBack.completed(code);
            }
        });
    }

}
