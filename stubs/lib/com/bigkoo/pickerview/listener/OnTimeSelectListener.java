package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Stand-in for the unpublished-here Android-PickerView library: only the members this app calls. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
