/*
 * Holds province, city and area codes and names for a region picker. toString returns only
 * cityName, so anything that labels items by toString shows the city. areaName can be set but has
 * no getter.
 */
package com.qm.marry.module.application;

/**
 * 省市区编码与名称（选择器第二级显示城市名）
 */
public class QMProvinceModel {

    private int provinceCode;
    private String provinceName;
    private int cityCode;
    private String cityName;
    private int areaCode;
    private String areaName;

    public int getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(int provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public String toString() {
        // Returns null if cityName was never set.
        return cityName;
    }
}
