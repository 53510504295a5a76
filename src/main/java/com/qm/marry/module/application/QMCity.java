/*
 * Turns numeric region codes into short display names by looking them up through QMProvinceLogic
 * and stripping administrative suffixes from the Chinese names. An unknown code yields an empty
 * model, so each method returns an empty string, or a lone space for the combined form, instead of
 * failing.
 */
package com.qm.marry.module.application;

import android.text.TextUtils;

public class QMCity
{
    /**
     * 以cityCode获取城市名称
     * @param cityCode 城市代码
     * @return 城市名称
     */
    public static String getCityWithCityCode(int cityCode)
    {
        // An unknown code gives an empty model whose name counts as empty below, so the result is
        // "".
        String sCityName = QMProvinceLogic.getCityWithCityeCode(cityCode).getCityName();
        return (TextUtils.isEmpty(sCityName) ? "" : sCityName).replace("市", "");
    }

    /**
     * 以provinceCode获取省名称
     * @param provinceCode 省代码
     * @return 省
     */
    public static String getProvinceWithProvinceCode(int provinceCode)
    {
        String sProvinceName = QMProvinceLogic.getProvinceWithProvinceCode(provinceCode).getProvinceName();
        // Longer suffixes such as 壮族自治区 are removed before the bare 自治区, or the ethnic part would
        // remain; 广西壮族自治区 becomes 广西.
        return (TextUtils.isEmpty(sProvinceName) ? "" : sProvinceName).replace("市", "").replace("壮族自治区", "")
                .replace("维吾尔自治区", "").replace("藏族自治区", "").replace("回族自治区", "").replace("自治区", "")
                .replace("特别行政区", "").replace("市", "");
    }

    /**
     * 以cityCode获取省及城市
     * @param cityCode 城市代码
     * @return 省及城市
     */
    public static String getProvinceAndCity(int cityCode)
    {
        QMProvinceModel cityModel = QMProvinceLogic.getCityWithCityeCode(cityCode);
        String provinceName = QMProvinceLogic.getProvinceWithProvinceCode(cityModel.getProvinceCode()).getProvinceName();
        // Here 省 is stripped as well, so 广东省 with city 广州市 gives "广东 广州".
        provinceName = (TextUtils.isEmpty(provinceName) ? "" : provinceName).replace("省", "").replace("壮族自治区", "")
                .replace("维吾尔自治区", "").replace("藏族自治区", "").replace("回族自治区", "").replace("自治区", "")
                .replace("特别行政区", "").replace("市", "");

        String sCityName = cityModel.getCityName();
        sCityName = (TextUtils.isEmpty(sCityName) ? "" : sCityName).replace("市", "");
        return provinceName + " " + sCityName;
    }

}
