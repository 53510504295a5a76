/*
 * Message body that stores the plain text of a text message.
 */
package com.qm.marry.module.chat.bean;

/**
 * 文本消息体
 */
public class TextMsgBody extends MsgBody {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
