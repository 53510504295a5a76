package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for the unpublished-here Android-PickerView library: only the members this app calls.
 * Picks a date (year, month, day: the only columns the app asks for) within the range, starting
 * at the given date.
 */
public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final Calendar date, start, end;
    private DatePicker picker;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start, Calendar end) {
        super(context);
        this.listener = listener;
        this.date = date != null ? date : Calendar.getInstance();
        this.start = start;
        this.end = end;
    }

    @Override
    void addColumns(LinearLayout row) {
        picker = new DatePicker(context);
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        row.addView(picker);
    }

    @Override
    void confirm(View v) {
        Calendar c = (Calendar) date.clone();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        listener.onTimeSelect(c.getTime(), v);
    }
}
