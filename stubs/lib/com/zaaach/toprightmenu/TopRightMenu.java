/*
 * Stores the settings and items in fields and builds the item views anew on each showAsDropDown.
 * The animation style is applied only when one was set and animation is still wanted.
 */
package com.zaaach.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unpublished-here TopRightMenu library: only the members this app calls.
 * A PopupWindow listing the items' texts; a tap dismisses it and reports the item's position.
 * The animation style it is given is a resource of the app; icons and dimming are not drawn.
 */
public class TopRightMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    private final Activity activity;
    private final PopupWindow popup;
    private final List<MenuItem> items = new ArrayList<>();
    private OnMenuItemClickListener listener;
    private boolean needAnimation = true;
    private int animationStyle = -1;

    public TopRightMenu(Activity activity) {
        this.activity = activity;
        popup = new PopupWindow(activity);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public TopRightMenu setHeight(int height) { popup.setHeight(height); return this; }
    public TopRightMenu setWidth(int width) { popup.setWidth(width); return this; }
    public TopRightMenu showIcon(boolean show) { return this; }
    public TopRightMenu dimBackground(boolean dim) { return this; }
    public TopRightMenu needAnimationStyle(boolean need) { needAnimation = need; return this; }
    public TopRightMenu setAnimationStyle(int style) { animationStyle = style; return this; }
    public TopRightMenu addMenuList(List<MenuItem> list) { items.addAll(list); return this; }
    public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener l) { listener = l; return this; }

    public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(activity);
            item.setText(items.get(i).getText());
            item.setTextSize(15);
            item.setGravity(Gravity.CENTER);
            item.setPadding(40, 20, 40, 20);
            item.setOnClickListener(v -> {
                popup.dismiss();
                if (listener != null) listener.onMenuItemClick(position);
            });
            list.addView(item, new LinearLayout.LayoutParams(-1, 0, 1));
        }
        popup.setContentView(list);
        if (needAnimation && animationStyle != -1) popup.setAnimationStyle(animationStyle);
        popup.showAsDropDown(anchor, xoff, yoff);
        return this;
    }
}
