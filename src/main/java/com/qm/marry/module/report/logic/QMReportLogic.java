/*
 * Sends one user report to a report endpoint: who is reported, a category, screenshot URLs, text
 * and a contact, plus the app identity, the current user id and the local token. QMURL runs the
 * call and hands back a parsed JSONObject, whose code and msg are passed on to the caller's
 * callback.
 */
package com.qm.marry.module.report.logic;

import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMReportLogic {

    public interface ICompleted {

        /**
         * code and msg come from the server; -1 with a fixed failure message means the response
         * could not be read.
         */
        void completed(int code, String msg);
    }

    // 路由
    public interface API {
        @POST("https://mix.report-service.example/api/BlackLists")
        Call<ResponseBody> saveReport(@Body Map<String, String> params);
    }

    /**
     * 保存举报信息
     *
     * @param toid 被举报人的id
     * @param type 举报类型
     * @param fileUrls 举报截图网络地址
     * @param content 举报内容
     * @param qqwx 举报的qq/微信
     * @param completed 结束回调
     */
    public static void saveReport(String toid, int type, String fileUrls, String content, String qqwx, final ICompleted completed) {

        // request
        API api  = QMURL.getOtherRetrofit().create(QMReportLogic.API.class);
        // raw map: "type" is sent as a number
        Map params = new HashMap<>();
        params.put("itemid", Const.ItemId);
        params.put("appid", Const.APPId);
        params.put("version", Const.getVersion());
        params.put("channel", Const.Channel());
        params.put("userid", QMShared.currentUserId());
        params.put("toid", toid);
        // Retrofit's Map<String, String> parameter accepts this map through an unchecked
        // conversion, so the Integer reaches the JSON body as-is.
        params.put("type", type);
        params.put("content", content);
        params.put("contacts", qqwx);
        params.put("file", fileUrls);
        params.put("token", QMToken.getLocalToken());

        QMURL.get(api.saveReport(params), new QMURL.CallBack() {

            @Override
            public void completed(JSONObject jsonObject) {

                try {

                    // optInt gives 0 and optString gives "" when a key is missing, so a reply
                    // without code reports 0.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    completed.completed(code, msg);
                } catch (Exception e) {

                    // The try also wraps the callback call above, so an exception thrown by the
                    // callback itself lands here and the callback runs again with -1.
                    completed.completed(-1, "保存失败");
                }
            }
        });
    }
}
