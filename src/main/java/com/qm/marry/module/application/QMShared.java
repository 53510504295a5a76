/*
 * Persists install-wide and per-user values as key/value pairs through Config. Each value has a
 * save/get pair under a fixed key, and some keys are suffixed with a user id or prefixed with
 * Const.BundleId. configPara gathers device, app and channel details into a JSON object, and
 * getShebei flattens that object into a single string. The device id is created lazily: the first
 * read that finds none stores a random UUID, and later reads return that stored value. The like
 * flags include currentUserId() in their key, so the user id should be saved before they are
 * written or read.
 */
package com.qm.marry.module.application;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QMShared {
    /**
     * Any put that throws stops the remaining puts, and the partly filled object is still
     * returned. Reading device_id through getImei creates and stores an id if none exists yet.
     * "channel" falls back to Const.Channel(), so it can equal real_channel.
     */
    public static JSONObject configPara() {
        JSONObject para = new JSONObject();
        try {
            para.put("model", Phone.getSystemDevice()); //手机类型
            para.put("sysversion", Phone.getSystemVersion()); //系统版本
            para.put("version", Const.getVersion()); //app版本
            para.put("channel", virtualChannel());
            para.put("real_channel", Const.Channel());
            para.put("appid", Const.APPId);
            para.put("lang", Phone.getSystemLanguage());
            para.put("device_id", getImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return para;
    }

    /**
     * Each pair is appended as key=value plus ">>>". For keys a=1 and b=2 the buffer holds
     * "a=1>>>b=2>>>", which the trim below turns into "a=1>>>b=2".
     */
    public static String getShebei(){
        JSONObject para = configPara();
        Iterator keys = para.keys();

        StringBuffer buffer = new StringBuffer();
        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = para.getString(key);
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);
                buffer.append(">>>");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Removes only the trailing three-character separator; an empty buffer is returned as "".
        if (buffer.length() > 3) {
            buffer.replace(buffer.length() - 3, buffer.length(), "");
        }

        return buffer.toString();
    }

    //纬度
    public static void saveLatitude(double value) {
        // The double is cast to float, so only about seven significant digits survive when it is
        // read back.
        Config.putFloat("latitude",(float)value);
    }
    public static double getLatitude() {
        // Returns 0.0 when nothing has been saved.
        return Config.getFloat("latitude",(float)0.0);
    }
    //经度
    public static void saveLongitude(double value) {
        Config.putFloat("longitude",(float)value);
    }
    /**
     * Returns a float, unlike getLatitude, which widens the stored float to double.
     */
    public static float getLongitude() {
        return Config.getFloat("longitude",(float)0.0);
    }

    //当前用户
    public static void saveCurrentUserId(String currentUserId) {
        Config.putString("userId", currentUserId);
    }

    public static String currentUserId() {
        // Returns "" when no id has been saved; QMToken.getToken treats an empty id as missing
        // credentials.
        return Config.getString("userId", "");
    }

    public static void saveCurrentUserName(String currentUserName) {
        Config.putString("userName", currentUserName);
    }

    public static String currentUserName() {
        return Config.getString("userName", "");
    }

    public static void savePassword(String pd) {
        // Stored as given; QMToken hashes it before sending and leaves the stored value unchanged.
        Config.putString("password", pd);
    }

    public static String password() {
        return Config.getString("password", "");
    }
    //最后一次获取的请求token
    public static void saveRequstToken(String token) {
        // QMToken writes this after a successful fetch, and getLocalToken reads it back.
        Config.putString("requst_token",token);
    }
    public static String requstToken() {
        return Config.getString("requst_token","");
    }

    public static void saveGender(int gender) {
        Config.putInt("userGender", gender);
    }
    public static int getGender() {
        // Defaults to 1 when no gender has been saved.
        return Config.getInt("userGender", 1);
    }

    public static void saveBirth(String birth) {
        Config.putString("userBirth", birth);
    }
    public static String getBirth() {
        return Config.getString("userBirth", "");
    }

    public static void savePhone(String phone) {
        Config.putString("userPhone", phone);
    }
    public static String getPhone() {
        return Config.getString("userPhone", "");
    }


    public static void saveDeviceToken(String token) {
        Config.putString("device_token", token);
    }
    public static String getDeviceToken() {
        return Config.getString("device_token", "");
    }

    public static void saveLocationCity(String city) {
        Config.putString("location_city",city);
    }
    public static String getLocationCity() {
        return Config.getString("location_city","");
    }

    public static void saveLocationCity(String userId, String location) {
        // The per-user overload appends the id to the key, so user "42" uses "location_city_42",
        // separate from the unsuffixed entry.
        Config.putString("location_city_"+userId, location);
    }
    public static String getLocationCity(String userId) {
        return Config.getString("location_city_"+userId, "");
    }

    public static void saveLocationProvince(String province) {
        Config.putString("location_province",province);
    }
    public static String getLocationProvince() {
        return Config.getString("location_province","");
    }

    public static void saveLocationProvince(String userId, String location) {
        Config.putString("location_province_"+userId, location);
    }
    public static String getLocationProvince(String userId) {
        return Config.getString("location_province_"+userId, "");
    }

    public static void saveLocationCityCode(String cityCode) {
        Config.putString("location_city_code",cityCode);
    }
    public static String getLocationCityCode() {
        // The code getters default to "0" rather than "" when nothing is stored.
        return Config.getString("location_city_code","0");
    }

    public static void saveLocationCityCode(String userId, String location) {
        Config.putString("location_city_code_"+userId, location);
    }
    public static String getLocationCityCode(String userId) {
        return Config.getString("location_city_code_"+userId, "0");
    }

    public static void saveLocationProvinceCode(String provinceCode) {
        Config.putString("location_province_code",provinceCode);
    }
    public static String getLocationProvinceCode() {
        return Config.getString("location_province_code","0");
    }

    public static void saveLocationProvinceCode(String userId, String location) {
        Config.putString("location_province_code_"+userId, location);
    }
    public static String getLocationProvinceCode(String userId) {
        return Config.getString("location_province_code_"+userId, "0");
    }

    public static void saveLocationAreaCode(String areaCode) {
        Config.putString("location_area_code",areaCode);
    }
    public static String getLocationAreaCode() {
        return Config.getString("location_area_code","0");
    }

    //country
    public static void saveLocationCountry(String country) {
        Config.putString("location_country", country);
    }
    public static String getLocationCountry() {
        return Config.getString("location_country","");
    }

    //v虚拟渠道号
    public static void setVirtualChannel(String channel) {
        Config.putString("virtualChannel", channel);
    }
    public static String virtualChannel() {
        // Until setVirtualChannel stores a value, this returns the real channel from
        // Const.Channel().
        return Config.getString("virtualChannel", Const.Channel());
    }

    //shareId
    public static void setShareId(String shareId) {
        Config.putString("shareId", shareId);
    }
    public static String getShareId() {
        return Config.getString("shareId", "");
    }

    public static void saveLoginTime(boolean reLogin) {
        // Stores only a boolean under "relogin"; getLoginTime returns false until it is set.
        Config.putBoolean("relogin", reLogin);
    }
    public static boolean getLoginTime() {
        return Config.getBoolean("relogin", false);
    }

    public static String getImei() {
        // The key is prefixed with Const.BundleId. An empty result triggers a new random UUID with
        // its dashes removed (36 characters down to 32), which is saved so later calls return the
        // same id.
        String imei = Config.getString(Const.BundleId + "imei", "");
        if (TextUtils.isEmpty(imei)) {
            imei = UUID.randomUUID().toString().replace("-","");
            QMShared.saveImei(imei);
        }
        return imei;
    }
    public static void saveImei(String imei) {
        String key = Const.BundleId + "imei";
        // Empty input is ignored, so an existing id is never replaced by a blank.
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        Config.putString(key, imei);
    }

    public static String getKeychainImei() {
        return Config.getString(Const.BundleId + "keychain_imei", "");
    }

    public static void saveKeychainImei() {
        // Copies the current device id into a second key, creating it through getImei first if
        // needed.
        String imei = getImei();
        String key = Const.BundleId + "keychain_imei";
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        Config.putString(key, imei);
    }

    public static void saveLike(String likeid, boolean like) {
        if (TextUtils.isEmpty(likeid))
            return;

        // The key concatenates the prefix, the current user id and the like id. For user "7" and
        // like id "12" the key is "save_like712".
        Config.putBoolean("save_like" + currentUserId() + likeid, like);
    }

    public static boolean getLike(String likeid) {
        // An empty like id reads as false without a lookup.
        if (TextUtils.isEmpty(likeid))
            return false;

        return Config.getBoolean("save_like" + currentUserId() + likeid, false);
    }
}
