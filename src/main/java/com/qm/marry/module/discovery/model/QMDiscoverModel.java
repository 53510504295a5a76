/*
 * Bean for one entry of the discovery page, filled either by JSON parsing through its setters or
 * locally with a localId and a drawable icon. The getters and setters do no validation. localIcon
 * and loading default to 0, and the string fields default to null. The comments on each field give
 * the meaning of localId codes and of loading.
 */
package com.qm.marry.module.discovery.model;

/**
 * 发现页的一项：服务端下发（配置里的 "discover" 数组，fastjson 解析）或本地装载（localId 非空）。
 */
public class QMDiscoverModel {

    private String localId;//本地入口：10001 搜索 10002 喜欢 10003 最近访客；空 = 服务端入口
    private int localIcon;//本地入口的图标 drawable
    private String title;//标题
    private String content;//描述
    private String icon;//图标链接
    private String url;//跳转链接地址
    private int loading;//>0 跳转至默认浏览器，否则应用内网页

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(int localIcon) {
        this.localIcon = localIcon;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLoading() {
        return loading;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }
}
