package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the unpublished-here MaterialFilePicker library: only the members this app calls.
 * start() opens the system's file chooser (ACTION_GET_CONTENT) for the request code; the chosen
 * file comes back as the result Intent's data Uri.
 */
public class MaterialFilePicker {

    private Activity activity;
    private int requestCode;

    public MaterialFilePicker withActivity(Activity activity) { this.activity = activity; return this; }
    public MaterialFilePicker withRequestCode(int requestCode) { this.requestCode = requestCode; return this; }
    public MaterialFilePicker withFilterDirectories(boolean filter) { return this; }
    public MaterialFilePicker withHiddenFiles(boolean show) { return this; }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
