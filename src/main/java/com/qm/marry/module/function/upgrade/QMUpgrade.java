/*
 * Asks a fixed upgrade endpoint whether a newer app version exists, sending the app version, item
 * id, app id, channel, current user id and local token as query parameters. The request is built
 * on QMURL's other Retrofit instance and sent through QMURL.get. The reply's "body" object goes to
 * the caller's CallBack. The three mode constants name the upgrade levels that callers compare
 * against.
 */
package com.qm.marry.module.function.upgrade;

import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class QMUpgrade {
    public static int UPGRADE_MODE_NONE = 0;
    public static int UPGRADE_MODE_NORMAL = 1;
    public static int UPGRADE_MODE_FORCE = 2;

    public interface API {
        @GET("https://api.example/api/Upgrade")
        Call<ResponseBody> checkingVersion(@QueryMap Map<String, String> params);
    }

    public interface CallBack {
        void completed(JSONObject json);
    }

    public static void checkingVersion(final CallBack callBack) {
        API api = QMURL.getOtherRetrofit().create(API.class);
        Map<String, String> dic = new HashMap<String, String>();
        dic.put("version", Const.getVersion());
        dic.put("itemid", Const.ItemId);
        dic.put("appid", Const.APPId);
        dic.put("channel", Const.Channel());
        dic.put("userid", QMShared.currentUserId());
        dic.put("token", QMToken.getLocalToken());
        QMURL.get(api.checkingVersion(dic), new QMURL.CallBack() {
                    @Override
                    public void completed(JSONObject json) {
                        try {
                            // optJSONObject gives null when "body" is missing or not an object, so
                            // the callback can receive null here; a null json throws and ends in
                            // the catch, which also passes null.
                            JSONObject data = json.optJSONObject("body");
                            callBack.completed(data);
                        } catch (Exception e) {
                            callBack.completed(null);
                        }
                    }
                }
        );
    }
}
