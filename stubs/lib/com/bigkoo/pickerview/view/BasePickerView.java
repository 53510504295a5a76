package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for the unpublished-here Android-PickerView library: only the members this app calls.
 * A picker is a dialog of NumberPicker columns with 取消 / 确定 buttons; 确定 calls the select
 * listener with the confirm button as the view.
 */
public abstract class BasePickerView {

    protected final Context context;

    BasePickerView(Context context) {
        this.context = context;
    }

    abstract void addColumns(LinearLayout row);
    abstract void confirm(View v);

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(android.view.Gravity.CENTER);
        addColumns(row);
        new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> confirm(((AlertDialog) dialog).getButton(which)))
                .show();
    }

    NumberPicker column(LinearLayout row) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }
}
