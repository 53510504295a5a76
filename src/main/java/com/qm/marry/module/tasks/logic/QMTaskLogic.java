/*
 * Fetches the user's task list and splits it into two groups for the task screen. getTasks gathers
 * app identity, virtual and real channel, user id, token and an optional review log into a map. It
 * serialises the map to JSON with fastjson and sends it encrypted as the single field v1. When
 * user id or token is empty it calls back at once, without a request, with an empty outer list and
 * a re-login message. Otherwise the reply's body.c1 and body.c2 arrays become QMTaskModel lists
 * tagged with their key, always returned as two groups, c2 first.
 */
package com.qm.marry.module.tasks.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.tasks.model.QMTaskModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMTaskLogic {

    public interface ITaskCompleted {

        /**
         * tasks is either an empty outer list (not logged in) or exactly two inner lists [c2, c1],
         * which are empty when the server code is not success; msg is the server's message or the
         * re-login text.
         */
        void completed(List<List<QMTaskModel>> tasks, String msg);
    }

    // URL
    public interface API_Task {

        @POST("https://v1.task-service.example/api/Q13")
        Call<ResponseBody> getTasks(@Body Map<String, String> params);
    }

    /**
     * 获取任务列表
     * @param completed 获取完成回调
     */
    public static void getTasks(final ITaskCompleted completed) {

        // request
        API_Task api = QMURL.getMarryRetrofit().create(QMTaskLogic.API_Task.class);
        String userId = QMShared.currentUserId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", Const.APPId);
        params.put("version", Const.getVersion());
        // channel carries the virtual channel from QMShared, while real_channel carries the
        // build's own channel.
        params.put("channel", QMShared.virtualChannel());
        params.put("real_channel", Const.Channel());

        // token
        String token = QMToken.getLocalToken();

        // This check runs before any network call. Unlike the response path, it does not test
        // completed for null.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {

            completed.completed(new ArrayList<List<QMTaskModel>>(), "请求错误，请重新登录。");
            return;
        }

        // userid and token are added only after both are known to be non-empty.
        params.put("userid", userId);
        params.put("token", token);

        // log
        String log = QMReview.getReviewParameters();

        // The log key is left out entirely when there is no review data.
        if (!TextUtils.isEmpty(log)) {

            params.put("log", log);
        }

        // The whole parameter map is serialised and then encrypted, so the request body holds only
        // v1 with the ciphertext.
        String jsonString = JSON.toJSONString(params);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("v1", SecurityUtil.encrypt(jsonString));

        QMURL.get(api.getTasks(fields), new QMURL.CallBack() {

            @Override
            public void completed(JSONObject jsonObject) {

                List<QMTaskModel> c1Tasks = new ArrayList<>();
                List<QMTaskModel> c2Tasks = new ArrayList<>();

                // A missing code reads as 0 and is compared with the success constant; msg is
                // passed on whatever the code.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                // On any other code both groups stay empty, but the callback still receives two
                // groups.
                if (code == Const.HTTP_Response_Code_Success) {

                    // A missing body or array gives an empty group.
                    JSONObject bodyJson = jsonObject.optJSONObject("body");
                    // optJSONArray returns null when the key is absent or not an array; that null
                    // ends the loop below before its first pass.
                    JSONArray c1Tasks_json = bodyJson == null ? null : bodyJson.optJSONArray("c1");
                    JSONArray c2Tasks_json = bodyJson == null ? null : bodyJson.optJSONArray("c2");

                    for (int i = 0; c1Tasks_json != null && i < c1Tasks_json.length(); i ++) {

                        JSONObject task_json = c1Tasks_json.optJSONObject(i);

                        String title = task_json.optString("t");
                        title = (TextUtils.isEmpty(title)) ? "" : title;

                        String progress = task_json.optString("p");
                        progress = (TextUtils.isEmpty(progress)) ? "" : progress;

                        String reward = task_json.optString("r");
                        reward = (TextUtils.isEmpty(reward)) ? "" : reward;

                        // A missing status reads as 0, which the adapter shows as not completed.
                        int status = task_json.optInt("s");

                        QMTaskModel task = new QMTaskModel();
                        task.setTitle(title);
                        task.setProgress(progress);
                        task.setReward(reward);
                        task.setStatus(status);
                        // The type records which body array the task came from.
                        task.setType("c1");
                        c1Tasks.add(task);
                    }

                    for (int i = 0; c2Tasks_json != null && i < c2Tasks_json.length(); i ++) {

                        JSONObject task_json = c2Tasks_json.optJSONObject(i);

                        String title = task_json.optString("t");
                        title = (TextUtils.isEmpty(title)) ? "" : title;

                        String progress = task_json.optString("p");
                        progress = (TextUtils.isEmpty(progress)) ? "" : progress;

                        String reward = task_json.optString("r");
                        reward = (TextUtils.isEmpty(reward)) ? "" : reward;

                        int status = task_json.optInt("s");

                        QMTaskModel task = new QMTaskModel();
                        task.setTitle(title);
                        task.setProgress(progress);
                        task.setReward(reward);
                        task.setStatus(status);
                        task.setType("c2");
                        c2Tasks.add(task);
                    }
                }

                // Order is c2 then c1, so the adapter titles c2 "每日任务" and c1 "新手任务". For example,
                // body {"c1":[a],"c2":[b,c]} gives [[b,c],[a]].
                List<List<QMTaskModel>> tasks = new ArrayList<>();
                tasks.add(c2Tasks);
                tasks.add(c1Tasks);

                // The callback is optional on the response path, so a null callback only discards
                // the result.
                if (completed != null) {

                    completed.completed(tasks, msg);
                }
            }
        });
    }
}
