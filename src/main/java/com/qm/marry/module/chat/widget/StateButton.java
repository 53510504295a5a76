/*
 * Plain AppCompatButton subclass with the two standard view constructors. It adds no behaviour of
 * its own.
 */
package com.qm.marry.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 聊天页的发送按钮
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
