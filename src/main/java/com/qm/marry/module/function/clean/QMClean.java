/*
 * Measures and empties the app's internal and external cache folders. Both methods work on the
 * same two directories taken from the application context. The size is summed recursively and
 * formatted in the largest unit that fits.
 */
package com.qm.marry.module.function.clean;

import android.content.Context;

import com.qm.marry.module.application.QMApplication;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清除
 */
public class QMClean {

    public static String getTotalCacheSize() {
        Context context = QMApplication.getContext();
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        // Units step by 1024: 512 stays "512B", 1536 becomes "1.50KB", and 3145728 becomes
        // "3.00MB".
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0);
    }

    public static void clearAllCache() {
        Context context = QMApplication.getContext();
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        // A missing external cache dir comes back as null and counts as 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                }
                // Directories are emptied before delete is called on them, because File.delete
                // fails on a non-empty folder. The two cache roots themselves are kept.
                child.delete();
            }
        }
    }
}
