/*
 * Mutable width and height pair in pixels. Both are 0 until set.
 */
package com.qm.marry.module.chat.util;

/**
 * 图片显示尺寸（像素）
 */
public class ImageSize {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
