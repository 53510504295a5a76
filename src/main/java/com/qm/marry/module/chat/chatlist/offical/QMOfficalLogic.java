/*
 * Builds the list of official notices from the notice array held by QMConfigCache. Each JSON entry
 * is parsed into a QMOfficialModel, and the whole list goes to a Completed callback before
 * getOfficialNotifications returns.
 */
package com.qm.marry.module.chat.chatlist.offical;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.function.cache.QMConfigCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMOfficalLogic {

    private interface API{
        @POST("https://v1.app.example/api/Q6")
        Call<ResponseBody> getOfficialNotifications(@Body Map<String, String> parameters);
    }
    public interface Completed{
        void completed(List<QMOfficialModel> datasource);
    }
    /**
     * The callback runs synchronously on the calling thread. With an empty cached array it still
     * runs, with an empty list.
     */
    public static void getOfficialNotifications(final QMOfficalLogic.Completed completed){
        JSONArray datas = QMConfigCache.getNoticeArray();
        List<QMOfficialModel> datasource = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject obj_item = datas.getJSONObject(i);
            QMOfficialModel m = JSON.parseObject(obj_item.toString(),QMOfficialModel.class);
            // If parsing yields null, a bare model carrying only officialType is added instead, so
            // each array entry still maps to one list position.
            if (m == null){
                m = new QMOfficialModel();
                m.setOfficialType(obj_item.getInteger("officialType"));
            }
            datasource.add(m);
        }
        completed.completed(datasource);
    }
}
