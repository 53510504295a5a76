/*
 * Keeps the state reported by QMConfig.postLoadings in Config and builds the user and location
 * details that the same call sends. reviewParameters gathers values from QMShared into a
 * JSONObject, and JsonToString flattens that object into one "key=value>>>key=value" string.
 */
package com.qm.marry.module.application;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QMReview
{
    public static void saveReviewState(int reviewState)
    {
        Config.putInt(QMConfig.APP_Review_key, reviewState);
    }

    public static int getReviewState()
    {
        // With nothing stored this yields Review_State_Normal (1), not the 0 that postLoadings
        // gives its callback on failure.
        return Config.getInt(QMConfig.APP_Review_key, QMConfig.Review_State_Normal);
    }

    public static String getReviewParameters()
    {
        JSONObject parameters = reviewParameters();
        return JsonToString(parameters);
    }

    private static JSONObject reviewParameters()
    {
        /** 审核参数：当前用户及位置信息 */
        JSONObject reviewObject = new JSONObject();
        try
        {
            String sCurrentUserId = QMShared.currentUserId();
            // userId is left out when nobody is signed in, while each location field below is
            // always present, as an empty string when unknown.
            if (!TextUtils.isEmpty(sCurrentUserId)) reviewObject.put("userId", sCurrentUserId);

            /** 获取当前经纬度等位置信息 */
            double latitude = QMShared.getLatitude();
            double longitude = QMShared.getLongitude();
            // org.json rejects NaN or infinite doubles with JSONException; control then jumps to
            // the catch and the object is returned with only the fields put so far.
            reviewObject.put("lat", latitude);
            reviewObject.put("lon", longitude);

            String sLocationCountry = QMShared.getLocationCountry();
            sLocationCountry = TextUtils.isEmpty(sLocationCountry) ? "" : sLocationCountry;
            reviewObject.put("country", sLocationCountry);

            String sLocationCity = QMShared.getLocationCity();
            sLocationCity = TextUtils.isEmpty(sLocationCity) ? "" : sLocationCity;
            reviewObject.put("city", sLocationCity);

            String sLocationCityCode = QMShared.getLocationCityCode();
            sLocationCityCode = TextUtils.isEmpty(sLocationCityCode) ? "" : sLocationCityCode;
            reviewObject.put("cityCode", sLocationCityCode);

            String sLocationProvince = QMShared.getLocationProvince();
            sLocationProvince = TextUtils.isEmpty(sLocationProvince) ? "" : sLocationProvince;
            reviewObject.put("province", sLocationProvince);

            String sLocationProvinceCode = QMShared.getLocationProvinceCode();
            sLocationProvinceCode = TextUtils.isEmpty(sLocationProvinceCode) ? "" : sLocationProvinceCode;
            reviewObject.put("provinceCode", sLocationProvinceCode);

            String sLocationAreaCode = QMShared.getLocationAreaCode();
            sLocationAreaCode = TextUtils.isEmpty(sLocationAreaCode) ? "" : sLocationAreaCode;
            reviewObject.put("areaCode", sLocationAreaCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return reviewObject;
    }

    /** JSONObject to String, key=value joined by ">>>" */
    public static String JsonToString(JSONObject jsonObject)
    {
        Iterator<String> iterator = jsonObject.keys();
        StringBuffer sb = new StringBuffer();
        String key;
        String value;
        try
        {
            while (iterator.hasNext())
            {
                key = iterator.next();
                value = jsonObject.getString(key);
                // Every pair ends with ">>>", and the last three characters are cut afterwards;
                // for example {lat: 1.5, lon: 2.0} gives "lat=1.5>>>lon=2.0".
                sb.append(key).append("=").append(value).append(">>>");
            }
        }
        catch (JSONException e)
        {
            // A failing getString stops the loop, so the pairs appended so far are still returned.
            e.printStackTrace();
        }
        // Trims only when something was appended, so an empty object gives "".
        if (sb.length() > 3) sb.replace(sb.length() - 3, sb.length(), "");
        return sb.toString();
    }

}
