/*
 * Holds one official notice as fastjson fills it from the cached notice array, through one setter
 * per JSON key. setTime also fills timeString, the display form the adapter shows, so the raw time
 * and its text are written together.
 */
package com.qm.marry.module.chat.chatlist.offical;

import com.qm.marry.module.destiny.logic.QMDate;

public class QMOfficialModel {
    /**
     * These values mirror the type codes listed on officialType.
     */
    public static int Official_Type_Text = 1;
    public static int Official_Type_Image = 2;
    public static int Official_Type_Voice = 3;
    public static int Official_Type_Video = 4;

    private int officialType;//消息类型  1-文本 2-图片 3-语音 4-视频
    private String text;//文本信息
    private String furl;//语音/视频 链接
    private String link;//跳转链接地址
    private int loading;//0 应用内网页 1 跳转至默认浏览器
    private long time;//时间
    /**
     * Has no setter; only setTime writes it, so it stays null until a time is set.
     */
    private String timeString;
    public int getOfficialType() {
        return officialType;
    }

    public void setOfficialType(int officialType) {
        this.officialType = officialType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getLoading() {
        return loading;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        // The formatted text is computed from the incoming value before the raw time is stored,
        // and its wording comes from QMDate.formatLoginTimeV1.
        this.timeString = QMDate.formatLoginTimeV1(time);
        this.time = time;
    }

    public String getTimeString() {
        return timeString;
    }
}
