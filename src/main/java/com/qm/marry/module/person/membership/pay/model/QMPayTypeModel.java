/*
 * Holds one payment option for display: the server's pay-type code, a selection flag, a label and
 * a drawable resource id. The known codes are static fields with static getters and setters. A
 * change made through one of those setters alters every later comparison against that code,
 * including the mapping in QMPayment.
 */
package com.qm.marry.module.person.membership.pay.model;

public class QMPayTypeModel {
    private int payType;// 支付方式

    @Override
    public String toString() {
        // Reports only the code and the selection flag; name and icon are left out.
        return "QMPayTypeModel{" + "payType=" + payType + ", isSeleted=" + isSeleted + '}';
    }

    private boolean isSeleted;// 是否被选中
    private String payTypeName;
    /**
     * Drawable id for the option's icon; 0 when QMPayment did not recognise the pay type.
     */
    private int resourceId;
    /**
     * Codes compared with the "paytype" value of each server entry: 10001 and 10002 for the two
     * wallet variants, 20001 and 30001 for the other two methods.
     */
    public static int PAY_TYPE_Alipay_wap = 10001; // 支付宝（H5）
    public static int PAY_TYPE_Alipay = 10002; // 支付宝
    public static int PAY_TYPE_Wechat_H5 = 20001; // 微信支付

    public static int PAY_TYPE_IAP = 30001; // 苹果支付

    public static  int  getPAY_TYPE_Alipay_wap() {
        return PAY_TYPE_Alipay_wap;
    }

    public static   void setPAY_TYPE_Alipay_wap(int PAY_TYPE_Alipay_wap) {
        QMPayTypeModel.PAY_TYPE_Alipay_wap = PAY_TYPE_Alipay_wap;
    }

    public static   int getPAY_TYPE_Alipay() {
        return PAY_TYPE_Alipay;
    }

    public static  void setPAY_TYPE_Alipay(int PAY_TYPE_Alipay) {
        QMPayTypeModel.PAY_TYPE_Alipay = PAY_TYPE_Alipay;
    }

    public static   int getPAY_TYPE_Wechat_H5() {
        return PAY_TYPE_Wechat_H5;
    }

    public static void setPAY_TYPE_Wechat_H5(int PAY_TYPE_Wechat_H5) {
        QMPayTypeModel.PAY_TYPE_Wechat_H5 = PAY_TYPE_Wechat_H5;
    }

    public static   int getPayTypeIap() {
        return PAY_TYPE_IAP;
    }

    public static void setPayTypeIap(int payTypeIap) {
        PAY_TYPE_IAP = payTypeIap;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
