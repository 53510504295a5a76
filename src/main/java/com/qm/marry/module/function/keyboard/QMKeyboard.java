/*
 * Hides the soft keyboard for the window that holds the given EditText. Nothing happens if the
 * input method service is unavailable.
 */
package com.qm.marry.module.function.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 收起软键盘
 */
public class QMKeyboard {

    public static void HideKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
