/*
 * Reports the device model, the OS release string and the default locale's language code; each
 * value is read fresh on every call.
 */
package com.qm.marry.module.application;

import android.os.Build;

import java.util.Locale;

/**
 * 设备信息
 */
public class Phone {

    public static String getSystemDevice() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
