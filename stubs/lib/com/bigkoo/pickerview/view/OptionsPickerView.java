package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Stand-in for the unpublished-here Android-PickerView library: only the members this app calls.
 * One or two linked columns; an item shows its getPickerViewText() if it has one, else toString().
 */
public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private NumberPicker picker1, picker2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    @Override
    void addColumns(LinearLayout row) {
        picker1 = column(row);
        fill(picker1, options1);
        if (options2 == null) return;
        picker2 = column(row);
        fill(picker2, options2.isEmpty() ? null : options2.get(0));
        picker1.setOnValueChangedListener((p, oldVal, newVal) -> fill(picker2, newVal < options2.size() ? options2.get(newVal) : null));
    }

    @Override
    void confirm(View v) {
        // The third index is always 0 here, because this stub builds at most two columns; in
        // Android-PickerView it reports the choice in a third linked column.
        listener.onOptionsSelect(picker1.getValue(), picker2 == null ? 0 : picker2.getValue(), 0, v);
    }

    private static void fill(NumberPicker p, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) names[i] = text(items.get(i));
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(names.length - 1);
        p.setDisplayedValues(names);
        p.setWrapSelectorWheel(false);
    }

    /**
     * Any item with a public getPickerViewText method shows its result here, found by reflection;
     * Android-PickerView uses that text only for items implementing its IPickerViewData interface.
     */
    private static String text(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }
}
