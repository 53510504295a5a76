package com.bigkoo.pickerview.listener;

import android.view.View;

/** Stand-in for the unpublished-here Android-PickerView library: only the members this app calls. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
