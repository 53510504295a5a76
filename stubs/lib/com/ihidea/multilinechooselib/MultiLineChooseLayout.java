package com.ihidea.multilinechooselib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the unpublished-here MultiLineChooseLayout library: only the members this app calls.
 * Shows the given texts as tags, wrapping onto new lines.
 */
public class MultiLineChooseLayout extends ViewGroup {

    private final int gap;

    public MultiLineChooseLayout(Context context) {
        this(context, null);
    }

    public MultiLineChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Tags here have one fixed look and no click or selection handling, and XML attributes are
     * ignored; the MultiLineChooseLayout library makes tags selectable and styles them from its
     * attributes.
     */
    public void setList(List<String> list) {
        removeAllViews();
        for (String s : list) {
            TextView t = new TextView(getContext());
            t.setText(s);
            t.setTextSize(12);
            t.setTextColor(0xff666666);
            t.setPadding(gap, gap / 2, gap, gap / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(gap * 2);
            bg.setStroke(2, 0xffdddddd);
            t.setBackground(bg);
            addView(t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int[] size = place(width, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Walks the tags row by row; returns the used width and height. */
    private int[] place(int width, boolean layout) {
        int left = getPaddingLeft(), x = left, y = getPaddingTop(), line = 0, used = 0;
        int right = width == Integer.MAX_VALUE ? width : width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
            if (x > left && x + w > right) {
                x = left;
                y += line + gap;
                line = 0;
            }
            if (layout) c.layout(x, y, x + w, y + h);
            x += w + gap;
            used = Math.max(used, x - gap);
            line = Math.max(line, h);
        }
        return new int[]{used + getPaddingRight(), y + line + getPaddingBottom()};
    }
}
