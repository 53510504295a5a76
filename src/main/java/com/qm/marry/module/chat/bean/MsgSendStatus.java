/*
 * Delivery state of a chat message: sending, sent or failed.
 */
package com.qm.marry.module.chat.bean;

/**
 * 消息发送状态
 */
public enum MsgSendStatus {
    SENDING,
    SENT,
    FAILED
}
