package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stand-in for the unpublished-here Android-PickerView library: only the members this app calls.
 * The type, label and colour setters are accepted and not used: the picker shows a date.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar date, start, end;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Android-PickerView uses this array to choose which of its six columns appear, but this stub
     * always shows a year, month and day picker.
     */
    public TimePickerBuilder setType(boolean[] type) { return this; }
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }
    public TimePickerBuilder setTitleColor(int color) { return this; }
    public TimePickerBuilder setSubmitColor(int color) { return this; }
    public TimePickerBuilder setCancelColor(int color) { return this; }
    public TimePickerBuilder setTitleBgColor(int color) { return this; }
    public TimePickerBuilder setBgColor(int color) { return this; }

    public TimePickerView build() {
        return new TimePickerView(context, listener, date, start, end);
    }
}
