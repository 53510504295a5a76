/*
 * Stores the server config in the file "SystemConfigCache_Q0" and answers lookups from it. Each
 * getter reads and parses the file again with fastjson, so it sees the latest save. Array "C"
 * holds groups, each with a "key" and a "content" array of items that carry a "code". The
 * discover, notice, hide and timestamp getters fall back to an empty array or "" when data is
 * missing.
 */
package com.qm.marry.module.function.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;

import java.util.ArrayList;
import java.util.List;

public class QMConfigCache {

    /**
     * Returns a blank QMConfigModel with no parent key when nothing matches. The outer loop has no
     * break, so a match in a later group with the same key wins; the inner break keeps the first
     * item with that code within a group.
     */
    public static QMConfigModel getConfigWithParentKey(String parentKey, int subKey) {

        QMConfigModel configModel = new QMConfigModel();
        JSONObject jsonObject = getConfigCache();

        // A null parse result, meaning no config is stored, gives the blank model.
        if (jsonObject == null) return configModel;

        JSONArray array = jsonObject.getJSONArray("C");

        // The raw cast lets for-each treat the JSONArray elements as JSONObject; each element must
        // really be an object.
        for (JSONObject object: (Iterable<JSONObject>) (Iterable) array) {

            String key = object.getString("key");
            if (parentKey.equals(key)) {
                JSONArray subArray = object.getJSONArray("content");
                for (JSONObject subObject: (Iterable<JSONObject>) (Iterable) subArray) {
                    // Unboxing into int means every item scanned must carry a "code".
                    int code = subObject.getInteger("code");
                    if (subKey == code) {
                        configModel = JSON.parseObject(subObject.toString(), QMConfigModel.class);
                        configModel.setParentKey(parentKey);
                        break;
                    }
                }
            }
        }
        return configModel;
    }

    /**
     * Returns every item of the first group whose key matches, in order, each tagged with the
     * parent key; the list is empty when there is no match or no config.
     */
    public static List<QMConfigModel> getConfigArrayWithParentKey(String parentKey) {

        JSONObject jsonObject = getConfigCache();
        List<QMConfigModel> array = new ArrayList<>();
        if (jsonObject == null) return array;

        JSONArray jArray = jsonObject.getJSONArray("C");

        for (JSONObject object: (Iterable<JSONObject>) (Iterable) jArray) {

            String key = object.getString("key");
            if (parentKey.equals(key)) {
                JSONArray subArray = object.getJSONArray("content");
                for (JSONObject subObject: (Iterable<JSONObject>) (Iterable) subArray) {
                    int code = subObject.getInteger("code");
                    QMConfigModel model = JSON.parseObject(subObject.toString(), QMConfigModel.class);
                    model.setParentKey(parentKey);
                    array.add(model);
                }
                // Only the first group with the key is used.
                break;
            }
        }
        return array;
    }

    public static void saveConfigCache(org.json.JSONObject jsonObj) {
        String result = jsonObj.toString();
        // Same name that getConfigCache reads, stored as org.json text.
        String cacheFileName = "SystemConfigCache_Q0";

        FileCache.saveCache(cacheFileName, result);
    }

    private static JSONObject getConfigCache() {

        String cacheFileName = "SystemConfigCache_Q0";
        String jsonString = FileCache.getCache(cacheFileName);

        return JSON.parseObject(jsonString);
    }

    /**
     * True as soon as one item in the visitor group has a title equal to Visitor_Allowed_True.
     * Titles must be numeric text.
     */
    public static boolean getVisitorAllowed() {

        List<QMConfigModel> array = getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Visitor_forbidden);
        boolean ret = false;

        for (int i = 0; i < array.size(); i ++) {
            QMConfigModel configModel = array.get(i);
            String title = configModel.getTitle();
            // An empty title counts as 0.
            if (TextUtils.isEmpty(title)) title = "0";
            if (Integer.parseInt(title) == QMConfigModel.Visitor_Allowed_True) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static JSONArray getDiscoverArray() {

        JSONObject jsonObject = getConfigCache();
        if (jsonObject == null) return new JSONArray();

        JSONArray jsonArray = jsonObject.getJSONArray("discover");
        // Never null, so callers can iterate without checks.
        return jsonArray == null ? new JSONArray(): jsonArray;
    }

    public static JSONArray getNoticeArray() {

        JSONObject jsonObject = getConfigCache();
        if (jsonObject == null) return new JSONArray();

        JSONArray jsonArray = jsonObject.getJSONArray("notice");
        return jsonArray == null ? new JSONArray(): jsonArray;
    }

    /**
     * Returns hide.code, or "" when the config, the object or the code is missing.
     */
    public static String getHideCode() {
        JSONObject jsonObject = getConfigCache();
        if (jsonObject == null) return "";

        JSONObject hideObject = jsonObject.getJSONObject("hide");
        if (hideObject == null) return "";

        String code = hideObject.getString("code");
        return TextUtils.isEmpty(code) ? "" : code;
    }

    /**
     * Returns the top-level "timestr_c" value, or "" when it is absent.
     */
    public static String getTimestampQ0() {
        JSONObject jsonObject = getConfigCache();
        if (jsonObject == null) return "";

        String time = jsonObject.getString("timestr_c");
        return TextUtils.isEmpty(time) ? "" : time;
    }
}
