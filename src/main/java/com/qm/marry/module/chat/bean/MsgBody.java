package com.qm.marry.module.chat.bean;

import java.io.Serializable;

/**
 * 消息体的共同父类，Message.setBody / getBody 使用
 */
public abstract class MsgBody implements Serializable {
}
