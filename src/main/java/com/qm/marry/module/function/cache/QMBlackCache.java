/*
 * Keeps the current user's block list as one JSON array file, named after the current user id.
 * Each entry stores the blocked user's id, nickname, avatar URL and block time, plus the owner id.
 * Every operation reads the whole list from file and works on it in memory; saveBlack and
 * deleteBlackWithUserId then rewrite the whole file. An entry matches only when its targetId
 * equals the given id and its currentUserId equals the current user.
 */
package com.qm.marry.module.function.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class QMBlackCache {

    /**
     * A null user gives an empty object. The owner id is read from QMShared at call time.
     */
    private static JSONObject modelToJson(UserInfoModel userInfo) {
        JSONObject jsonObject = new JSONObject();

        if (userInfo == null) return jsonObject;

        String userId = userInfo.getUserId();
        String nickName = userInfo.getNickname();
        String imageURL = userInfo.getHeadimgurl();
        String blackTime = userInfo.getBlackTime();
        String currentUserId = QMShared.currentUserId();

        jsonObject.put("targetId", userId);
        jsonObject.put("nickName", nickName);
        jsonObject.put("imageURL", imageURL);
        jsonObject.put("blackTime", blackTime);
        jsonObject.put("currentUserId", currentUserId);

        return jsonObject;
    }

    public static void saveBlack(UserInfoModel userInfo) {

        String currentUserId = QMShared.currentUserId();
        // Switching accounts switches files, e.g. "User_Black_Cache_" + id + ".json", so lists
        // never mix between users.
        String cacheKey = "User_Black_Cache_" + currentUserId;

        // userInfo must not be null here, and both ids must be non-null for the equals calls
        // below.
        String userId = userInfo.getUserId();

        List<JSONObject> array = getAllBlackList();

        // The scan below has no break, so if duplicates exist the last match is replaced. For
        // entries [A, B, A], index 2 gets the new data.
        boolean isNew = true;
        int matchIndex = 0;
        /*
            原来是否存在
         */
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.get(i);
            String targetId = jsonObject.getString("targetId");
            String ownerId = jsonObject.getString("currentUserId");
            if (userId.equals(targetId) && currentUserId.equals(ownerId)) {
                isNew = false;
                matchIndex = i;
            }
        }

        JSONObject newBlackUser = modelToJson(userInfo);

        // A replaced entry keeps its place, while a new one goes to the end.
        if (!isNew) {
            array.set(matchIndex, newBlackUser);
        } else {
            array.add(newBlackUser);
        }
        String content = JSON.toJSONString(array);
        // Writes the whole list back to the file.
        FileCache.saveCache(cacheKey, content);
    }

    private static JSONArray getBlackCache() {

        String currentUserId = QMShared.currentUserId();
        String cacheKey = "User_Black_Cache_" + currentUserId;
        String content = FileCache.getCache(cacheKey);

        // The text is empty or null when nothing is stored; getAllBlackList treats a null parse
        // result as an empty list.
        return JSON.parseArray(content);
    }

    /**
     * Returns a new list, so callers can change it without touching the file until something is
     * saved.
     */
    public static List<JSONObject> getAllBlackList() {

        JSONArray blackArray = getBlackCache();
        List<JSONObject> listArray = new ArrayList<>();

        if (blackArray == null) {
            return listArray;
        }

        for (int i = 0; i< blackArray.size(); i ++) {
            JSONObject jsonObject = blackArray.getJSONObject(i);

            listArray.add(jsonObject);
        }
        return listArray;
    }

    public static void deleteBlackWithUserId(String userId) {

        // An empty id returns before any file access.
        if (TextUtils.isEmpty(userId)) return;
        String currentUserId = QMShared.currentUserId();

        List<JSONObject> array = getAllBlackList();

        boolean  isNew = true;
        int matchIndex = 0;
        /*
            原来是否存在
         */
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.get(i);
            String targetId = jsonObject.getString("targetId");
            String ownerId = jsonObject.getString("currentUserId");
            if (userId.equals(targetId) && currentUserId.equals(ownerId)) {
                isNew = false;
                matchIndex = i;
                // break removes only the first matching entry.
                break;
            }
        }

        // The file is rewritten only when an entry was removed.
        if (!isNew) {
            array.remove(matchIndex);
            String content = JSON.toJSONString(array);
            FileCache.saveCache("User_Black_Cache_" + currentUserId, content);
        }
    }

    public static boolean checkUser(String userId) {

        // A null or empty id is never treated as blocked.
        if (TextUtils.isEmpty(userId)) return false;
        String currentUserId = QMShared.currentUserId();
        boolean isBlack = false;

        List<JSONObject> array = getAllBlackList();

        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.get(i);
            String targetId = jsonObject.getString("targetId");
            String ownerId = jsonObject.getString("currentUserId");
            if (userId.equals(targetId) && currentUserId.equals(ownerId)) {
                isBlack = true;
                break;
            }
        }
        return isBlack;
    }

}
