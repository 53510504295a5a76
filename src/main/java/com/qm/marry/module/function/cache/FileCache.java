/*
 * Saves strings to "<name>.json" files in the app cache directory and reads them back. saveCache
 * overwrites the whole file. getCache returns "" when there is no file, and null when the file is
 * empty or reading fails, so callers have to handle both.
 */
package com.qm.marry.module.function.cache;

import android.util.Log;

import com.qm.marry.module.application.QMApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

    private static String File_Extension = ".json";

    public static void saveCache(String fileName, String content) {

        // For example, "SystemConfigCache_Q0" becomes "SystemConfigCache_Q0.json" in the cache
        // dir; an existing file is truncated.
        File cacheFile = new File(QMApplication.getContext().getCacheDir(), fileName + File_Extension);
        Log.d("filePath", cacheFile.getAbsolutePath());
        // getBytes and the new String in getCache both use the platform default charset, so text
        // round-trips unchanged.
        byte[] data = content.getBytes();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            // A write error is only logged; the caller gets no signal, and a partly written file
            // may remain.
            fos.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static String getCache(String fileName) {

        File cacheFile = new File(QMApplication.getContext().getCacheDir() + File.separator
                + fileName + File_Extension);
        if (cacheFile.exists()) {
            String cacheContent = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFile);
                // For a local file, available() gives its remaining length, so the buffer holds
                // the whole file; an empty file gives length 0.
                byte[] res = new byte[fis.available()];

                // The first read normally fills the buffer, and the next returns -1 to end the
                // loop. For a zero-length buffer, read returns 0, so cacheContent stays null.
                while (fis.read(res) > 0) {
                    cacheContent = new String(res);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return cacheContent;
        } else {
            // A missing file reads as "" rather than null.
            return "";
        }
    }

}
