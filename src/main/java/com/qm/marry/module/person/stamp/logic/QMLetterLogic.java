/*
 * Asks the server for the current user's letter stamp counts and for permission to write or read a
 * letter. It also records locally which letters the user has spent on. Both network methods build
 * the same base parameters (app id, version, virtual and real channel). They stop early with zeros
 * and a re-login message when the user id or token is empty, and add review "log" data only when
 * present. They then encrypt the JSON and POST it as the single field "v1". Replies are read only
 * when "code" equals Const.HTTP_Response_Code_Success. Otherwise the callbacks get zero values
 * with the server's "msg".
 */
package com.qm.marry.module.person.stamp.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.function.encrypt.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QMLetterLogic {

    /**
     * Permission values; the network path defaults to 0, which equals QMLetterPermission_NO.
     */
    public static int  QMLetterPermission_Unkonw  = -1;
    public static int  QMLetterPermission_NO      =  0;
    public static int  QMLetterPermission_True    =  1;

    /**
     * Action values passed to getLetterPermission. Only QMLetterAct_Read changes which response
     * field is read.
     */
    public static int QMLetterAct_Unknow = -1;
    public static int QMLetterAct_Write  = 1;
    public static int QMLetterAct_Read   = 2;

    public interface API_Stamp{
        @POST("https://v1.service.example/api/Q12")
        Call<ResponseBody> getLetterStamp(@Body Map<String, String> body);
        @POST("https://v1.service.example/api/Q11")
        Call<ResponseBody> getLetterPermission(@Body Map<String, String> body);
    }

    public interface ICompleted{
        /**
         * sendStamp and replyStamp carry the response's "sends" and "reads" counts.
         */
        void completed(int sendStamp, int replyStamp, String msg);
    }

    public static void getLetterStamp(ICompleted completed){
        API_Stamp api = QMURL.getMarryRetrofit().create(API_Stamp.class);

        String userId = QMShared.currentUserId();

        Map<String,String> params = new HashMap<>();
        params.put("appid",Const.APPId);
        params.put("version",Const.getVersion());
        params.put("channel",QMShared.virtualChannel());
        params.put("real_channel",Const.Channel());
        String token = QMToken.getLocalToken();
        // The login check runs before user id and token are added, so an empty value never reaches
        // the request. The caller still gets a callback, with zero counts.
        if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(token)){
            completed.completed(0,0,"请求错误，请重新登录。");
            return;
        }
        params.put("userid",userId);
        params.put("token",token);
        // The "log" key is added only for non-empty review parameters, so its absence is normal.
        String log = QMReview.getReviewParameters();
        if(!TextUtils.isEmpty(log)){
            params.put("log", log);
        }
        String json = JSON.toJSONString(params);
        String v1 = SecurityUtil.encrypt(json);

        Map<String,String> body = new HashMap<>();
        body.put("v1",v1);

        Call<ResponseBody> call = api.getLetterStamp(body);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject object) {
                // Both counts start at 0, so any non-success code reports zero stamps together
                // with the server message.
                int sends = 0;int reads = 0;
                int code = object.optInt("code");
                String msg = object.optString("msg");
                if (code == Const.HTTP_Response_Code_Success) {
                    JSONObject body = object.optJSONObject("body");
                    sends = body.optInt("sends");
                    reads = body.optInt("reads");
                }
                if(completed != null){
                    completed.completed(sends,reads,msg);
                }
            }
        });
    }

    public interface IPermissonCompleted{
        void completed(int permission, int act, String msg);
    }

    public static void getLetterPermission(int act,IPermissonCompleted completed){
        API_Stamp api = QMURL.getMarryRetrofit().create(API_Stamp.class);

        String userId = QMShared.currentUserId();

        // Values are Objects so that act is serialized as a JSON number, e.g. act 2 becomes
        // "act":2 rather than "2".
        Map<String,Object> params = new HashMap<>();
        params.put("appid",Const.APPId);
        params.put("version",Const.getVersion());
        params.put("channel",QMShared.virtualChannel());
        params.put("real_channel",Const.Channel());
        params.put("act",act);
        String token = QMToken.getLocalToken();
        if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(token)){
            // This early return reports act as 0, which matches none of the QMLetterAct values,
            // rather than echoing the requested act.
            completed.completed(0,0,"请求错误，请重新登录。");
            return;
        }
        params.put("userid",userId);
        params.put("token",token);
        String log = QMReview.getReviewParameters();
        if(!TextUtils.isEmpty(log)){
            params.put("log", log);
        }
        String json = JSON.toJSONString(params);
        String v1 = SecurityUtil.encrypt(json);

        Map<String,String> body = new HashMap<>();
        body.put("v1",v1);

        Call<ResponseBody> call = api.getLetterPermission(body);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject object) {
                int permisson = 0;
                int code = object.optInt("code");
                String message = object.optString("msg");
                if (code == Const.HTTP_Response_Code_Success) {
                    JSONObject body = object.optJSONObject("body");
                    // act 2 (QMLetterAct_Read) reads the "read" field. Every other value,
                    // including QMLetterAct_Write (1), reads "send".
                    permisson = body.optInt((act == QMLetterAct_Read)? "read":"send");
                }
                if(completed != null){
                    completed.completed(permisson,act,message);
                }
            }
        });
    }

    public static void saveLetterSpend(String id){
        // The key is prefix + user id + letter id with no separator, e.g. user "12" and letter "7"
        // give "letter_spend_127".
        String key = "letter_spend_" + QMShared.currentUserId() + id;
        Config.putInt(key,1);
    }

    public static int getLetterSpend(String id){
        String key = "letter_spend_" + QMShared.currentUserId() + id;
        // Returns 1 once saveLetterSpend has stored the same key for the current user, otherwise
        // the default 0.
        return Config.getInt(key,0);
    }
}
