package com.qm.marry.module.person.album.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 一张相册/认证照片。AlbumAdapter 只登记了类型 1；AuthModel 作为 Serializable extra 传递时带着它，所以也要可序列化。
 */
public class AlbumModel implements MultiItemEntity, Serializable {

    private String url;//图片链接或七牛 key
    private int audit;//1 审核通过 2 审核中 其他 审核未通过

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
