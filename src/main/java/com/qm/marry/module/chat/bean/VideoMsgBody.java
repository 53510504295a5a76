/*
 * File message body for video that adds one extra string field.
 */
package com.qm.marry.module.chat.bean;

/**
 * 视频消息体：extra 为封面图片的 URL
 */
public class VideoMsgBody extends FileMsgBody {

    private String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
