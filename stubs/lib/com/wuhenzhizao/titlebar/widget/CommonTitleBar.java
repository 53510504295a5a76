/*
 * Builds a fixed title bar from framework attributes read once in the constructor, and sends each
 * tap on the left, right-text or right-image view to one listener with that view's action code and
 * a null extra. This stub reads none of the library's own attributes, such as its centre text,
 * unlike the library, which takes its title and side views from them.
 */
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the unpublished-here CommonTitleBar library: only the members this app calls.
 * A left back button ("<"), a centre title and, on the right, a text and/or an image button.
 * Layout XML uses framework attributes: android:text = centre title, android:hint = right text,
 * android:src = right image button; each right view shows only when given (give one of them).
 */
public class CommonTitleBar extends RelativeLayout {

    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_RIGHT_BUTTON = 4;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final TextView centerTextView;
    private final ImageButton rightImageButton;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ascending attribute ids, as obtainStyledAttributes expects
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text, android.R.attr.hint});
        Drawable icon = a.getDrawable(0);
        CharSequence title = a.getText(1), right = a.getText(2);
        a.recycle();
        int pad = dp(12);
        setMinimumHeight(dp(48));

        TextView left = new TextView(context);
        left.setText("<");
        left.setTextSize(20);
        left.setPadding(pad, 0, pad, 0);
        add(left, ALIGN_PARENT_LEFT, ACTION_LEFT_BUTTON);

        centerTextView = new TextView(context);
        centerTextView.setText(title);
        centerTextView.setTextSize(18);
        centerTextView.setSingleLine();
        centerTextView.setEllipsize(TextUtils.TruncateAt.END);
        centerTextView.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, lp);

        rightImageButton = new ImageButton(context);
        rightImageButton.setImageDrawable(icon);
        rightImageButton.setBackground(null);
        rightImageButton.setPadding(pad, 0, pad, 0);
        rightImageButton.setVisibility(icon == null ? GONE : VISIBLE);
        add(rightImageButton, ALIGN_PARENT_RIGHT, ACTION_RIGHT_BUTTON);

        TextView rightText = new TextView(context);
        rightText.setText(right);
        rightText.setTextSize(15);
        rightText.setPadding(pad, 0, pad, 0);
        rightText.setVisibility(TextUtils.isEmpty(right) ? GONE : VISIBLE);
        add(rightText, ALIGN_PARENT_RIGHT, ACTION_RIGHT_TEXT);
    }

    private void add(View v, int rule, final int action) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(v, lp);
        if (v instanceof TextView) {
            ((TextView) v).setGravity(android.view.Gravity.CENTER_VERTICAL);
        }
        v.setOnClickListener(view -> {
            if (listener != null) listener.onClicked(view, action, null);
        });
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }
}
