/*
 * File message body that adds a playback length in seconds.
 */
package com.qm.marry.module.chat.bean;

/**
 * 语音消息体：时长（秒）
 */
public class AudioMsgBody extends FileMsgBody {

    private int duration;

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
