/*
 * Reads a JSON file from the app's assets through the application context and parses it with
 * org.json. getObject and getArray both read the text through getJson. They return null when
 * parsing fails.
 */
package com.qm.marry.module.function.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.qm.marry.module.application.QMApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class QMAssetManager {

    public static JSONObject getObject(String fileName) {
        JSONObject result = null;
        try {
            // If reading fails, getJson returns whatever text it got, possibly empty; the parse
            // then throws and null is returned.
            String json = getJson(fileName);
            result = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONArray getArray(String fileName) {
        JSONArray result = null;
        try {
            String json = getJson(fileName);
            result = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String getJson(String fileName) {

        Context context = QMApplication.getContext();
        StringBuilder stringBuilder = new StringBuilder();
        //得到资源
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the asset stream even when reading fails, and the bytes are
        // decoded as UTF-8.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName), "utf-8"))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without their line breaks. JSON structure is unaffected, but a
                // line break inside a string value would be lost.
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
