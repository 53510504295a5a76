/*
 * Looks up provinces, cities and districts in three bundled JSON arrays read through
 * QMAssetManager, matching either by numeric code or by name. Each method fetches its array again
 * on every call and scans it from the start. Single lookups stop at the first match and otherwise
 * return an empty QMProvinceModel rather than null, so callers such as QMCity can call its getters
 * directly. Cities point to their province through a provinceCode field, and areas carry both
 * provinceCode and cityCode, which is how the levels are joined.
 */
package com.qm.marry.module.application;

import android.text.TextUtils;

import com.qm.marry.module.function.assets.QMAssetManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QMProvinceLogic
{
    /**
     * Keeps the order of the asset file and fills only code and name, leaving city and area fields
     * unset.
     */
    public static List<QMProvinceModel> getProvinceModelArray()
    {
        JSONArray provinces = getProvinceArray();

        List<QMProvinceModel> resultArray = new ArrayList<>();
        for (int i = 0; i < provinces.length(); i++)
        {
            JSONObject province = provinces.optJSONObject(i);
            int provinceCode = province.optInt("code");
            String provinceName = province.optString("name");

            QMProvinceModel provinceModel = new QMProvinceModel();
            provinceModel.setProvinceCode(provinceCode);
            provinceModel.setProvinceName(provinceName);
            resultArray.add(provinceModel);
        }
        return resultArray;
    }

    /**
     * Linear scan by exact city code; an unknown code returns a model with default codes and no
     * name.
     */
    public static QMProvinceModel getCityWithCityeCode(int cityCode)
    {
        JSONArray cities = getCityArray();

        QMProvinceModel cityModel = new QMProvinceModel();
        for (int i = 0; i < cities.length(); i++)
        {
            JSONObject city = cities.optJSONObject(i);
            int code = city.optInt("code");
            if (code != cityCode) continue;

            cityModel = new QMProvinceModel();
            String cityName = city.optString("name");
            // This provinceCode is what QMCity.getProvinceAndCity passes to the province lookup to
            // build its combined string.
            int provinceCode = city.optInt("provinceCode");
            cityModel.setProvinceCode(provinceCode);
            cityModel.setCityName(cityName);
            cityModel.setCityCode(cityCode);
            break;
        }
        return cityModel;
    }

    public static QMProvinceModel getProvinceWithProvinceCode(int provinceCode)
    {
        JSONArray provinces = getProvinceArray();

        // Starts empty so an unknown province code returns a blank model rather than null.
        QMProvinceModel provinceModel = new QMProvinceModel();
        for (int i = 0; i < provinces.length(); i++)
        {
            JSONObject province = provinces.optJSONObject(i);
            int code = province.optInt("code");
            if (code != provinceCode) continue;

            String provinceName = province.optString("name");
            provinceModel.setProvinceCode(provinceCode);
            provinceModel.setProvinceName(provinceName);
            break;
        }
        return provinceModel;
    }

    public static QMProvinceModel getProvinceWithProvinceName(String provinceFullName)
    {
        JSONArray provinces = getProvinceArray();

        QMProvinceModel provinceModel = new QMProvinceModel();
        // An empty or null name returns the blank model without reading the array.
        if (TextUtils.isEmpty(provinceFullName)) return provinceModel;
        for (int i = 0; i < provinces.length(); i++)
        {
            JSONObject province = provinces.optJSONObject(i);
            String provinceName = province.optString("name");
            // Matches when either name contains the other, so "广东" and "广东省" match each other; an
            // entry with an empty name matches any input, and the first hit in file order wins.
            boolean matched = provinceFullName.contains(provinceName) || provinceName.contains(provinceFullName);
            if (!matched) continue;

            int provinceCode = province.optInt("code");
            provinceModel.setProvinceCode(provinceCode);
            // Stores the caller's name rather than the asset's, while the code comes from the
            // asset.
            provinceModel.setProvinceName(provinceFullName);
            break;
        }
        return provinceModel;
    }

    public static List<QMProvinceModel> getCityArrayWithProvinceCode(int provinceCode)
    {
        JSONArray cities = getCityArray();

        List<QMProvinceModel> resultArray = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++)
        {
            JSONObject city = cities.optJSONObject(i);
            int code = city.optInt("provinceCode");
            // Filters on the city's provinceCode; the models built below carry only city code and
            // name, not the province code.
            if (code != provinceCode) continue;

            QMProvinceModel cityModel = new QMProvinceModel();
            int cityCode = city.optInt("code");
            String cityName = city.optString("name");
            cityModel.setCityCode(cityCode);
            cityModel.setCityName(cityName);
            resultArray.add(cityModel);
        }
        return resultArray;
    }

    public static QMProvinceModel getCityModel(String cityName, int provinceCode)
    {
        JSONArray cities = getCityArray();

        QMProvinceModel cityModel = new QMProvinceModel();
        if (TextUtils.isEmpty(cityName)) return cityModel;
        for (int i = 0; i < cities.length(); i++)
        {
            JSONObject city = cities.optJSONObject(i);
            int provinceCity_Code = city.optInt("provinceCode");
            String cityName_request = city.optString("name");
            // The province must match before the two-way name test, which keeps same-named cities
            // in different provinces apart; for example "广州" against an entry named "广州市" matches
            // because the entry contains it, and the asset's fuller name is the one stored.
            boolean matched = provinceCity_Code == provinceCode
                    && (cityName_request.contains(cityName) || cityName.contains(cityName_request));
            if (!matched) continue;

            int cityCode = city.optInt("code");
            cityModel.setCityCode(cityCode);
            cityModel.setProvinceCode(provinceCode);
            cityModel.setCityName(cityName_request);
            break;
        }
        return cityModel;
    }

    public static QMProvinceModel getAreaModel(String areaName, int provinceCode)
    {
        JSONArray areas = getAreasArray();

        QMProvinceModel areaModel = new QMProvinceModel();
        if (TextUtils.isEmpty(areaName)) return areaModel;
        for (int i = 0; i < areas.length(); i++)
        {
            JSONObject area = areas.optJSONObject(i);
            int provinceCity_Code = area.optInt("provinceCode");
            String areaName_request = area.optString("name");
            boolean matched = provinceCity_Code == provinceCode
                    && (areaName_request.contains(areaName) || areaName.contains(areaName_request));
            if (!matched) continue;

            int areaCode = area.optInt("code");
            // The area's own cityCode fills the model, so one call yields province, city and area
            // codes, with only the area's name set.
            int cityCode = area.optInt("cityCode");
            areaModel.setCityCode(cityCode);
            areaModel.setProvinceCode(provinceCode);
            areaModel.setAreaCode(areaCode);
            areaModel.setAreaName(areaName_request);
            break;
        }
        return areaModel;
    }


    private static JSONArray getCityArray()
    {
        return QMAssetManager.getArray("JSON/cities.json");
    }

    private static JSONArray getProvinceArray()
    {
        return QMAssetManager.getArray("JSON/provinces.json");
    }

    private static JSONArray getAreasArray()
    {
        return QMAssetManager.getArray("JSON/areas.json");
    }

}
