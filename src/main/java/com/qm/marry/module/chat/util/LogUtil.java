/*
 * Writes debug log lines under one fixed tag.
 */
package com.qm.marry.module.chat.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "chatui";
    public static void d(String message) {
            Log.d(TAG, message);
    }
}
