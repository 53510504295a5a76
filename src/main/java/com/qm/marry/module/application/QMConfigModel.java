/*
 * Serializable option row for a configuration list: a numeric code, a display title, the key of
 * the list it belongs to, and a selected flag used by pickers. name looks up parentKey in a fixed
 * table whose rows are {key, field name, label} and returns column index+1. So getParentKeyEnName
 * (index 0) gives the field name and getParentKeyName (index 1) gives the label. Keys missing from
 * the table, such as C16 to C20, fall back to parentKey itself.
 */
package com.qm.marry.module.application;

import java.io.Serializable;

/**
 * 系统配置选项 {code, title}，parentKey 为所属配置（C1…C28 或 introduce）
 */
public class QMConfigModel implements Serializable {

    /**
     * C20 的 title 为该值时允许游客访问
     */
    public static int Visitor_Allowed_True = 1;

    private int code;
    private String title;
    private String parentKey;
    /**
     * Picker state; QMInfoAlertAdapter colours a row according to this flag.
     */
    private boolean seleted;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }

    /**
     * 配置项名称（弹窗标题）
     */
    public String getParentKeyName() {
        return name(1);
    }

    /**
     * 保存资料时的字段名（与 UserInfoModel 的字段一致）
     */
    public String getParentKeyEnName() {
        return name(0);
    }

    private String name(int index) {
        // The table is rebuilt on every call and scanned in order. For example, parentKey "C8"
        // with index 0 returns item[1], "MaritalStatus".
        String[][] names = {
                {"C1", "Income_year", "月收入"}, {"C2", "Education", "学历"}, {"C3", "Routine", "作息习惯"},
                {"C4", "Constellation", "星座"}, {"C5", "Nation", "民族"}, {"C6", "Faith", "宗教信仰"},
                {"C7", "Industry", "职业"}, {"C8", "MaritalStatus", "婚姻状况"}, {"C9", "MarriageTime", "何时结婚"},
                {"C10", "Target_Height", "身高要求"}, {"C11", "Target_Weight", "体重要求"}, {"C12", "Target_Age", "年龄要求"},
                {"C13", "Target_Education", "学历要求"}, {"C14", "Target_Income_year", "收入要求"},
                {"C15", "Target_MaritalStatus", "婚姻状况要求"}, {"C21", "Smoking", "是否吸烟"}, {"C22", "Drink", "是否喝酒"},
                {"C23", "Keeppets", "是否养宠物"}, {"C24", "Cook", "厨艺"}, {"C25", "OnlyChild", "是否独生子女"},
                {"C26", "HaveChildren", "是否有孩子"}, {"C27", "NakedWedding", "是否接受裸婚"},
                {"C28", "DistanceLove", "是否接受异地恋"}, {"introduce", "Introduce", "内心独白"}};
        for (String[] item : names) {
            if (item[0].equals(parentKey)) {
                return item[index + 1];
            }
        }
        // An unknown or null parentKey comes back unchanged, so callers get the raw key (or null)
        // rather than an exception.
        return parentKey;
    }
}
