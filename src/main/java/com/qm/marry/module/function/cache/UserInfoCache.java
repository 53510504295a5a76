/*
 * Caches user profiles and several server replies as text files through FileCache. A profile goes
 * into "<userId>_cache" as fastjson text of the model. Other replies are stored as org.json text
 * under fixed names and read back with fastjson. Each getter returns a placeholder, "" or an empty
 * array instead of null.
 */
package com.qm.marry.module.function.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.destiny.model.UserInfoModel;

public class UserInfoCache {

    /**
     * When nothing parses, for example with no file, a placeholder is returned with the id set and
     * empty=true, so callers check the flag rather than null.
     */
    public static UserInfoModel getUserInfoWithTargetId(String targetId) {

        UserInfoModel userInfoModel = JSON.parseObject(FileCache.getCache(targetId + "_cache"), UserInfoModel.class);

        if (userInfoModel == null) {
            userInfoModel = new UserInfoModel();
            userInfoModel.setUserId(targetId);
            userInfoModel.setEmpty(true);
        }

        return userInfoModel;
    }


    /**
     * The file name comes from getUserId; a null id would give "null_cache.json".
     */
    public static void saveUserInfoModel(UserInfoModel userInfoModel){

        String json = JSON.toJSONString(userInfoModel);
        FileCache.saveCache(userInfoModel.getUserId() + "_cache", json);
    }

    /**
     * Writes the same "<userId>_cache" file as the model overload, so the two overwrite each other
     * for the same id.
     */
    public static void saveUserInfoModel(JSONObject userInfoModel){

        String json = JSON.toJSONString(userInfoModel);
        FileCache.saveCache(userInfoModel.getString("userId") + "_cache", json);
    }

    public static void saveIsCheck(org.json.JSONObject jsonObj){

        if (jsonObj == null) return;
        org.json.JSONObject body = jsonObj.optJSONObject("body");

        if (body != null) {
            // optInt gives 0 when "state" is absent.
            QMReview.saveReviewState(body.optInt("state"));
        }
    }

    public static void saveUpdateUserDatas(org.json.JSONObject jsonObj) {
        if (jsonObj == null) return;

        // org.json's own text, as saveGreting stores it: fastjson writes an org.json.JSONObject as "null".
        String json = jsonObj.toString();
        // getUpdateUserDatas reads this file back and extracts body.result.
        FileCache.saveCache("updateUserDatasInfo_cache", json);
    }

    /**
     * Returns body.result from the stored reply, or "" when any level is missing.
     */
    public static String getUpdateUserDatas() {

        String cacheStr = "updateUserDatasInfo_cache";
        String jsonStr = FileCache.getCache(cacheStr);
        if (TextUtils.isEmpty(jsonStr)) return "";

        JSONObject jsonObject = JSON.parseObject(jsonStr);
        if (jsonObject == null) return "";

        JSONObject bodyObject = jsonObject.getJSONObject("body");
        if (bodyObject == null) return "";

        String str = bodyObject.getString("result");

        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static void saveGreting(org.json.JSONObject jsonObj) {
        if (jsonObj == null) return;

        String jsonStr = jsonObj.toString();
        String json = JSON.toJSONString(jsonObj);
        // The name must match the one getGreting reads.
        FileCache.saveCache("fretingInfo_cache", jsonStr);
    }

    /**
     * Returns the stored reply's "body" array, never null.
     */
    public static JSONArray getGreting() {

        String cacheStr = "fretingInfo_cache";
        String jsonStr = FileCache.getCache(cacheStr);
        if (TextUtils.isEmpty(jsonStr)) return new JSONArray();

        JSONObject json = JSON.parseObject(jsonStr);
        if (json == null) return new JSONArray();

        JSONArray array = json.getJSONArray("body");
        return array == null ? new JSONArray() : array;
    }

}
