/*
 * Builds a bottom tab bar over a fragment area from values that the chained setters only store, so
 * build() has to come after them; refreshTabs() then colours each cell from the current index. A
 * tap on another tab can be stopped by the click listener before the two fragments are swapped in
 * one transaction. A tap on the tab already shown only reports a reselect and changes nothing.
 */
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unpublished-here EasyNavigation library: only the members this app calls.
 * The view holds the fragment area (filling the space above) and the bottom tab row, so in a layout
 * it fills the screen. build() adds every fragment, shows the first and hides the rest; a tab tap
 * asks the OnTabClickListener first (true = stop) and then shows that tab's fragment.
 */
public class EasyNavigationBar extends LinearLayout {

    public interface OnTabClickListener {
        boolean onTabSelectEvent(View view, int position);
        boolean onTabReSelectEvent(View view, int position);
    }

    public interface OnTabLoadListener {
        void onTabLoadCompleteEvent();
    }

    /** Fixed id of the fragment area, so restored fragments find their container again. */
    private static final int CONTENT_ID = 0x00ea5001;

    private final LinearLayout tabs;
    private String[] titles = new String[0];
    private int[] normalIcons, selectIcons;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private float iconSize = 24;
    private int tabTextSize = 12, tabTextTop = 2, current;
    private int normalTextColor = 0xff666666, selectTextColor = 0xff333333, msgPointColor = 0xffff0000;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    private OnTabClickListener onTabClickListener;
    private OnTabLoadListener onTabLoadListener;

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout content = new FrameLayout(context);
        content.setId(CONTENT_ID);
        addView(content, new LayoutParams(-1, 0, 1));
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(-1, -2));
    }

    public EasyNavigationBar defaultSetting() { return this; }
    public EasyNavigationBar titleItems(String[] items) { titles = items; return this; }
    public EasyNavigationBar normalIconItems(int[] items) { normalIcons = items; return this; }
    public EasyNavigationBar selectIconItems(int[] items) { selectIcons = items; return this; }
    public EasyNavigationBar fragmentList(List<Fragment> list) { fragments = list; return this; }
    public EasyNavigationBar fragmentManager(FragmentManager manager) { fragmentManager = manager; return this; }
    public EasyNavigationBar iconSize(float dp) { iconSize = dp; return this; }
    public EasyNavigationBar tabTextSize(int sp) { tabTextSize = sp; return this; }
    public EasyNavigationBar tabTextTop(int dp) { tabTextTop = dp; return this; }
    public EasyNavigationBar normalTextColor(int color) { normalTextColor = color; return this; }
    public EasyNavigationBar selectTextColor(int color) { selectTextColor = color; return this; }
    public EasyNavigationBar scaleType(ImageView.ScaleType type) { scaleType = type; return this; }
    public EasyNavigationBar navigationBackground(int color) { tabs.setBackgroundColor(color); return this; }
    public EasyNavigationBar setOnTabClickListener(OnTabClickListener l) { onTabClickListener = l; return this; }
    public EasyNavigationBar setOnTabLoadListener(OnTabLoadListener l) { onTabLoadListener = l; return this; }
    public EasyNavigationBar setMsgPointColor(int color) { msgPointColor = color; return this; }
    // Look settings this stand-in does not draw.
    public EasyNavigationBar msgPointTextSize(int sp) { return this; }
    public EasyNavigationBar msgPointSize(float dp) { return this; }
    /**
     * Ignored here, so pages change only by tab taps; in the library, canScroll(true) lets the
     * user swipe between the pages.
     */
    public EasyNavigationBar canScroll(boolean b) { return this; }
    public EasyNavigationBar lineHeight(int dp) { return this; }
    public EasyNavigationBar centerLayoutRule(int rule) { return this; }
    public EasyNavigationBar hasPadding(boolean b) { return this; }
    public EasyNavigationBar hintPointLeft(int dp) { return this; }
    public EasyNavigationBar hintPointTop(int dp) { return this; }
    public EasyNavigationBar hintPointSize(float dp) { return this; }
    public EasyNavigationBar msgPointLeft(int dp) { return this; }
    public EasyNavigationBar msgPointTop(int dp) { return this; }
    public EasyNavigationBar setMsgPointMoreRadius(int dp) { return this; }
    public EasyNavigationBar setMsgPointMoreWidth(float dp) { return this; }
    public EasyNavigationBar setMsgPointMoreHeight(float dp) { return this; }
    public EasyNavigationBar textSizeType(int type) { return this; }

    public List<Fragment> getFragmentList() {
        return fragments;
    }

    /** Each tab cell: a FrameLayout holding [icon over title] and the message badge. */
    public EasyNavigationBar build() {
        Context c = getContext();
        tabs.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            LinearLayout item = new LinearLayout(c);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, dp(4), 0, dp(4));
            ImageView icon = new ImageView(c);
            icon.setScaleType(scaleType);
            item.addView(icon, new LayoutParams(dp(iconSize), dp(iconSize)));
            TextView text = new TextView(c);
            text.setText(titles[i]);
            text.setTextSize(tabTextSize);
            text.setPadding(0, dp(tabTextTop), 0, 0);
            item.addView(text);
            TextView point = new TextView(c);
            point.setTextColor(0xffffffff);
            point.setTextSize(9);
            point.setPadding(dp(4), 0, dp(4), 0);
            point.setBackgroundColor(msgPointColor);
            point.setVisibility(GONE);
            FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            plp.leftMargin = dp(iconSize);
            FrameLayout cell = new FrameLayout(c);
            cell.addView(item, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            cell.addView(point, plp);
            final int index = i;
            cell.setOnClickListener(v -> select(v, index));
            tabs.addView(cell, new LayoutParams(0, -2, 1));
        }
        current = 0;
        if (fragmentManager != null && !fragments.isEmpty()) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (!f.isAdded()) t.add(CONTENT_ID, f);
                if (i == 0) t.show(f); else t.hide(f);
            }
            t.commitAllowingStateLoss();
        }
        refreshTabs();
        if (onTabLoadListener != null) onTabLoadListener.onTabLoadCompleteEvent();
        return this;
    }

    private void select(View view, int index) {
        if (index == current) {
            if (onTabClickListener != null) onTabClickListener.onTabReSelectEvent(view, index);
            return;
        }
        if (onTabClickListener != null && onTabClickListener.onTabSelectEvent(view, index)) return;
        if (fragmentManager != null && index < fragments.size()) {
            fragmentManager.beginTransaction().hide(fragments.get(current)).show(fragments.get(index)).commitAllowingStateLoss();
        }
        current = index;
        refreshTabs();
    }

    private void refreshTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            FrameLayout cell = (FrameLayout) tabs.getChildAt(i);
            LinearLayout item = (LinearLayout) cell.getChildAt(0);
            int[] icons = i == current ? selectIcons : normalIcons;
            if (icons != null && i < icons.length) ((ImageView) item.getChildAt(0)).setImageResource(icons[i]);
            ((TextView) item.getChildAt(1)).setTextColor(i == current ? selectTextColor : normalTextColor);
            cell.setSelected(i == current);
        }
    }

    /** Shows count on the tab's badge ("99+" above 99); 0 or less hides it. */
    public void setMsgPointCount(int index, int count) {
        if (index < 0 || index >= tabs.getChildCount()) return;
        TextView point = (TextView) ((FrameLayout) tabs.getChildAt(index)).getChildAt(1);
        point.setText(count > 99 ? "99+" : String.valueOf(count));
        point.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
