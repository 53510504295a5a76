/*
 * Path helpers. getFileName returns the whole string when there is no '/', because lastIndexOf
 * gives -1. getFileLength reads the file size from disk.
 */
package com.qm.marry.module.chat.util;

import java.io.File;

public class FileUtils {

    /**
     * 路径最后一个 "/" 之后的部分
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 文件大小（字节），文件不存在时为 0
     */
    public static long getFileLength(String path) {
        return new File(path).length();
    }
}
