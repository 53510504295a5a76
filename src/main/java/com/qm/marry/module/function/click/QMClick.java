/*
 * Returns true when called within 1000 ms of the previous call. Every call, fast or not, resets
 * the shared timestamp.
 */
package com.qm.marry.module.function.click;

/**
 * 防止快速重复点击
 */
public class QMClick {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = time;
        return fast;
    }
}
