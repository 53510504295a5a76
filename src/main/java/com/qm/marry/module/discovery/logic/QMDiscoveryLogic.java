/*
 * Builds the discovery list from the cached server config. getMultiples waits 500 ms on a Handler,
 * turns each object in the cached "discover" array into a QMDiscoverModel with fastjson, and
 * passes the list to the callback on the Handler's thread. formatResponseBody maps a server reply
 * with a success code and a "body" array into the same model list. It returns null for any other
 * reply. API declares a Retrofit GET that takes query parameters.
 */
package com.qm.marry.module.discovery.logic;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.discovery.model.QMDiscoverModel;
import com.qm.marry.module.function.cache.QMConfigCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class QMDiscoveryLogic {

    /**
     * Called once per getMultiples call with the parsed list, which may be empty.
     */
    public interface Completed {
        public void completed(List<QMDiscoverModel> array);
    }

    public static void getMultiples(final Completed callBack) {

        // new Handler() binds to the calling thread's Looper, so getMultiples must be called from
        // a thread that has one; the callback then runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<QMDiscoverModel> results = new ArrayList<>();
                // getDiscoverArray returns an empty array instead of null when no config is
                // stored, so the loop simply yields an empty list.
                JSONArray array = QMConfigCache.getDiscoverArray();
                for (int i = 0; i< array.size(); i ++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // A null element is skipped, so the result can be shorter than the cached
                    // array.
                    if (jsonObject != null) {
                        QMDiscoverModel discoverModel = JSON.parseObject(jsonObject.toString(), QMDiscoverModel.class);
                        results.add(discoverModel);
                    }
                }

                if (callBack != null) {
                    callBack.completed(results);
                }
            }
        },500);
    }

    public interface API {
        /**
         * Because the URL is absolute, Retrofit uses it as given and ignores the base URL.
         */
        @GET("https://api.example/api/Multiples")
        Call<ResponseBody> getMultiples(@QueryMap Map<String, String> options);
    }

    private static List<QMDiscoverModel> formatResponseBody(org.json.JSONObject response) {
        try {
            // getInt throws JSONException when "code" is missing or not a number; the outer catch
            // turns that into null.
            if (response.getInt("code") == Const.HTTP_Response_Code_Success
                    && response.has("body")) {
                org.json.JSONArray array = response.getJSONArray("body");
                List<QMDiscoverModel> results = new ArrayList<>();

                for (int i = 0; i < array.length(); i ++) {
                    // The per-item catch skips a bad element and keeps the rest of the list.
                    try {
                        org.json.JSONObject jsonObject = array.getJSONObject(i);
                        QMDiscoverModel discoverModel = JSON.parseObject(jsonObject.toString(), QMDiscoverModel.class);
                        results.add(discoverModel);
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
                return results;
            } else {
                // null marks a failed reply, as distinct from a successful reply with an empty
                // list.
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
