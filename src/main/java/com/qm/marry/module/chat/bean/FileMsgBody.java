/*
 * Base body for file-based messages, holding a local path, a display name and a size in bytes. The
 * image, audio and video bodies extend it.
 */
package com.qm.marry.module.chat.bean;

/**
 * 文件消息体：本地路径、显示名、大小（字节）
 */
public class FileMsgBody extends MsgBody {

    private String localPath;
    private String displayName;
    private long size;

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
