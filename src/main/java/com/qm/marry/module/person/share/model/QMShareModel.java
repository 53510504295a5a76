/*
 * Plain share payload holding a link, a title and a description, each set through its own setter.
 */
package com.qm.marry.module.person.share.model;

/**
 * 分享内容（GET Shares 的 body，fastjson 解析）。
 * SHARE_TO_* 与分享面板的顺序一致：type = 位置 + 1（0 朋友圈，1 微信好友，2 QQ）。
 */
public class QMShareModel {
    /**
     * For example, the panel's second entry, at position 1, gives type 2, which equals
     * SHARE_TO_Wechat.
     */
    public static int SHARE_TO_Wechat_Circle = 1;
    public static int SHARE_TO_Wechat = 2;

    private String url;//分享链接
    private String title;//标题
    private String content;//描述

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
