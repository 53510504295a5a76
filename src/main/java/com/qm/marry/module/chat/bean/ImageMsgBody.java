/*
 * File message body that also stores a thumbnail path.
 */
package com.qm.marry.module.chat.bean;

/**
 * 图片消息体：缩略图为本地压缩图路径
 */
public class ImageMsgBody extends FileMsgBody {

    private String thumbUrl;

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
