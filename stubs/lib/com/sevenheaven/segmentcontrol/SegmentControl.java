package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the unpublished-here SegmentControl library: only the members this app calls.
 * Segments come from android:text split at '|' (e.g. "喜欢我的|我喜欢的"), the colour from
 * android:textColor; the selected segment is filled with that colour. A tap selects it and reports
 * its index.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private final int color;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ascending attribute ids, as obtainStyledAttributes expects
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.text});
        color = a.getColor(0, 0xffff6a8d);
        CharSequence texts = a.getText(1);
        a.recycle();
        if (texts == null) return;
        String[] segments = texts.toString().split("\\|");
        for (int i = 0; i < segments.length; i++) {
            final int index = i;
            TextView t = new TextView(context);
            t.setText(segments[i]);
            t.setGravity(Gravity.CENTER);
            t.setPadding(24, 12, 24, 12);
            t.setOnClickListener(v -> {
                select(index);
                if (listener != null) listener.onSegmentControlClick(index);
            });
            addView(t, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView t = (TextView) getChildAt(i);
            t.setSelected(i == index);
            t.setTextColor(i == index ? Color.WHITE : color);
            t.setBackgroundColor(i == index ? color : Color.TRANSPARENT);
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }
}
