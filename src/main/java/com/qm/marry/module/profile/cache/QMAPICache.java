/*
 * Caches JSON per user through FileCache, with keys built as a prefix followed by the target id.
 * Saving home user info also stores the save time, at second precision, in Config under the same
 * key. Expiry is judged from that time: 12 hours for other users and 5 minutes for the current
 * user's own id. Album info is cached without any time stamp, so it never expires here.
 */
package com.qm.marry.module.profile.cache;

import android.text.TextUtils;

import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.function.cache.FileCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class QMAPICache {

    /**
     * Both the FileCache entry and the Config time stamp for a user use this prefix plus the
     * target id as their key.
     */
    static String Key_Api_Home_User = "Api_Home_User_Cache";
    /**
     * 缓存数据是否失效
     *
     * @param targetId
     * @return true已过期，false没过期
     */
    public static boolean isHomeUserInfoExpired(String targetId) {
        String key = Key_Api_Home_User + targetId;
        // 720 minutes is 12 hours; the current user's own data is refreshed much sooner, after 5
        // minutes.
        int intervalMinute = 720;
        String selfId = QMShared.currentUserId();
        if (!TextUtils.isEmpty(selfId) && selfId.equals(targetId)) {
            intervalMinute = 5;
        }
        return isExpired(intervalMinute,key);
    }

    public static void saveHomeUserInfo(String json, String targetId) {
        String key = Key_Api_Home_User + targetId;
        // The data is written before the time stamp, so a stamp exists only for data that was
        // written before it.
        FileCache.saveCache(key, json);
        saveExpired(key);
    }

    public static String getHomeUserInfo(String targetId) {
        String key = Key_Api_Home_User + targetId;
        return FileCache.getCache(key);
    }

    //获取缓存是否过期
    private static boolean isExpired(int minute, String key) {

        // Stays true when there is no stamp or it cannot be parsed, so such entries always count
        // as expired.
        boolean result = true;

        // Must match the pattern used in saveExpired; both use local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String cacheTimeStr = Config.getString(key,"");
        if (!TextUtils.isEmpty(cacheTimeStr)) {
            try {
                //将字符串转换为时间日期
                Date cacheTime;

                Date nowTime = new Date();
                cacheTime = format.parse(cacheTimeStr);
                if (null != cacheTime) {
                    //得到日历
                    GregorianCalendar nowCalendar = new GregorianCalendar();
                    GregorianCalendar cacheCalendar = new GregorianCalendar();

                    //把当前时间赋给日历
                    nowCalendar.setTime(nowTime);
                    cacheCalendar.setTime(cacheTime);

                    //计算两个时间差，返回的是的毫秒数
                    long nowMillis = nowCalendar.getTimeInMillis();
                    long cacheMillis = cacheCalendar.getTimeInMillis();

                    //除以1000是为了转换成秒
                    double betweenSeconds = (double) ((nowMillis - cacheMillis) / 1000);
                    System.out.println("n相差" + betweenSeconds / 60D + "分钟");

                    // With minute set to 5, the limit is 300 s, so an age of 299 s is fresh and
                    // 300 s is expired.
                    if (betweenSeconds >= 60 * minute) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    // 保存缓存时间
    private static void saveExpired(String key) {
        Date nowTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = format.format(nowTime);

        // Written with the same key as the FileCache entry, which is prefix plus target id.
        Config.putString(key,createTime);
    }


    /**
     * No time stamp is saved, so isExpired is never applied to album entries.
     */
    public static void saveUserAlbumInfo(String json, String targetId) {
        FileCache.saveCache("UserAlbumInfo"+targetId, json);
    }
    public static String  getUserAlbumInfo(String targetId) {
        return FileCache.getCache("UserAlbumInfo"+targetId);
    }
}
