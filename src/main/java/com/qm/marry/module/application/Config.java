/*
 * Wraps one private SharedPreferences file, named by NAME, with typed put/get pairs and delete,
 * all keyed by string. Every call fetches the preferences through QMApplication's context, so
 * QMApplication.onCreate must have run first. Writes use apply, which updates the in-memory copy
 * at once and saves to disk in the background, so a get right after a put already sees the new
 * value.
 */
package com.qm.marry.module.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储（SharedPreferences）
 */
public class Config {

    private static final String NAME = "qm_marry_config";

    /**
     * Fetched on every call rather than kept in a field; the framework hands back the same
     * instance for the same file name.
     */
    private static SharedPreferences preferences() {
        return QMApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        // defValue comes back whenever the key has never been written or was deleted.
        return preferences().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putFloat(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return preferences().getFloat(key, defValue);
    }

    /**
     * After removal, every getter for this key returns its defValue again.
     */
    public static void delete(String key) {
        preferences().edit().remove(key).apply();
    }
}
