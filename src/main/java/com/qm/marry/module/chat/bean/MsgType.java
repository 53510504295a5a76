package com.qm.marry.module.chat.bean;

/**
 * 消息类型（安卓端），与 Message 中 iOS 的整型类型一一对应；Wechat 为交换微信请求
 */
public enum MsgType {
    TEXT,
    IMAGE,
    VIDEO,
    FILE,
    AUDIO,
    Wechat
}
