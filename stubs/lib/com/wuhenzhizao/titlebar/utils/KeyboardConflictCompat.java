package com.wuhenzhizao.titlebar.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the unpublished-here CommonTitleBar library's keyboard helper: only the member this
 * app calls. It makes the window resize above the soft keyboard.
 */
public class KeyboardConflictCompat {

    public static void assistWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
