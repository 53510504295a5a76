/*
 * Holds one purchasable item as a Serializable bean, filled by fastjson through its setters from
 * one entry of the server's commodity list. payState is never part of that entry: MemberLogic sets
 * it from the response-level "State" after parsing. The Pay_Mode_* constants list values 1 to 5
 * for paymode, and the Pay_State_* constants list values 0 and 1 for payState. Static getters
 * expose each constant. All other members are plain accessors, with a toString that prints every
 * instance field.
 */
package com.qm.marry.module.person.membership.model;

import java.io.Serializable;

/**
 * Being Serializable, the whole object can be stored in a Bundle or Intent. Any field added here
 * must also be serializable.
 */
public class CommodityModel implements Serializable {

    private int itemid;
    private int paymode;
    public static final int Pay_Mode_H5 = 1;
    public static final int Pay_Mode_Android = 2;
    public static final int Pay_Mode_IOS = 3;
    public static final int Pay_Mode_Wx_Acount = 4;
    public static final int Pay_Mode_Auth = 5;
    private int ListId;
    private String title;
    private int buyitem;
    /**
     * Stored as a float, unlike total_fee, which is an int.
     */
    private float Original_price;
    /**
     * PayCenterAdapter divides this by 100.0 for display, so the value is in hundredths. For
     * example, 1990 is shown as ¥19.9.
     */
    private int total_fee;
    private int get_bi;
    private int give_bi;

    //IOS虚拟支付字段
    private String subtitle;
    private String iapId; //IOS商品ID
    /**
     * These two values are the expected contents of payState. The shown code does not check the
     * incoming "State" against them.
     */
    public static final int Pay_State_Iap = 0;   //ios虚拟支付
    public static final int Pay_State_Normal = 1;   //V1的正常支付
    /**
     * Left at 0 by fastjson parsing; filled afterwards through setPayState.
     */
    private int payState;
    
    //授权支付字段
    private String shareid; //分享id
    
    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getPaymode() {
        return paymode;
    }

    public void setPaymode(int paymode) {
        this.paymode = paymode;
    }

    public int getListId() {
        return ListId;
    }

    /**
     * The field name starts with a capital letter, so no "this." is needed to tell it apart from
     * the parameter.
     */
    public void setListId(int listId) {
        ListId = listId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBuyitem() {
        return buyitem;
    }

    public void setBuyitem(int buyitem) {
        this.buyitem = buyitem;
    }

    public float getOriginal_price() {
        return Original_price;
    }

    public void setOriginal_price(float original_price) {
        Original_price = original_price;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public int getGet_bi() {
        return get_bi;
    }

    public void setGet_bi(int get_bi) {
        this.get_bi = get_bi;
    }

    public int getGive_bi() {
        return give_bi;
    }

    public void setGive_bi(int give_bi) {
        this.give_bi = give_bi;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /**
     * Constants are left out; only instance fields are printed.
     */
    @Override
    public String toString() {
        return "CommodityModel{" +
                "itemid=" + itemid +
                ", paymode=" + paymode +
                ", ListId=" + ListId +
                ", title='" + title + '\'' +
                ", buyitem=" + buyitem +
                ", Original_price=" + Original_price +
                ", total_fee=" + total_fee +
                ", get_bi=" + get_bi +
                ", give_bi=" + give_bi +
                ", subtitle='" + subtitle + '\'' +
                ", iapId='" + iapId + '\'' +
                ", shareid='" + shareid + '\'' +
                ", payState=" + payState +
                '}';
    }

    /**
     * Each static getter returns its constant unchanged. Callers may use these or the public
     * constants directly.
     */
    public static int getPay_Mode_H5() {
        return Pay_Mode_H5;
    }

    public static int getPay_Mode_Android() {
        return Pay_Mode_Android;
    }

    public static int getPay_Mode_IOS() {
        return Pay_Mode_IOS;
    }

    public static int getPay_Mode_Wx_Acount() {
        return Pay_Mode_Wx_Acount;
    }

    public static int getPay_Mode_Auth() {
        return Pay_Mode_Auth;
    }

    public static int getPay_State_Iap() {
        return Pay_State_Iap;
    }

    public static int getPay_State_Normal() {
        return Pay_State_Normal;
    }
}
