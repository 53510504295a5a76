package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the unpublished-here BGASwipeBackLayout library: only the members this app calls.
 * It watches the window's touches (without taking them): a rightward swipe that starts at the left
 * edge reports its progress to the Delegate and, once it passes the threshold on release,
 * onSwipeBackLayoutExecuted(); swipeBackward() finishes the activity. Shadow/style settings are
 * accepted and not drawn.
 */
public class BGASwipeBackHelper {

    public interface Delegate {
        boolean isSupportSwipeBack();
        void onSwipeBackLayoutSlide(float slideOffset);
        void onSwipeBackLayoutCancel();
        void onSwipeBackLayoutExecuted();
    }

    private final Activity activity;
    private final Delegate delegate;
    private boolean enable = true, onlyLeftEdge;
    private float threshold = 0.3f, downX = -1;

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        final Window.Callback callback = activity.getWindow().getCallback();
        // Only observes touches through a proxy of the window callback and passes every one on, so
        // nothing moves while dragging. The library slides the page under the finger.
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if ("dispatchTouchEvent".equals(method.getName())) track((MotionEvent) args[0]);
                    try {
                        return method.invoke(callback, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    private void track(MotionEvent ev) {
        float width = activity.getWindow().getDecorView().getWidth();
        float edge = 24 * activity.getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean start = enable && width > 0 && (!onlyLeftEdge || ev.getX() <= edge) && delegate.isSupportSwipeBack();
                downX = start ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() > downX) delegate.onSwipeBackLayoutSlide((ev.getX() - downX) / width);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downX >= 0 && ev.getX() > downX) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getX() - downX) / width >= threshold) {
                        delegate.onSwipeBackLayoutExecuted();
                    } else {
                        delegate.onSwipeBackLayoutCancel();
                    }
                }
                downX = -1;
                break;
        }
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) { this.enable = enable; return this; }
    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean only) { onlyLeftEdge = only; return this; }
    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) { this.threshold = threshold; return this; }
    /**
     * These style and shadow settings are accepted and dropped, so nothing is drawn. The library
     * draws an edge shadow and a WeChat-style slide.
     */
    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) { return this; }
    public BGASwipeBackHelper setShadowResId(int resId) { return this; }
    public BGASwipeBackHelper setIsNeedShowShadow(boolean show) { return this; }
    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean gradient) { return this; }
    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) { return this; }

    /** Leaves the screen, as the swipe-back does. */
    public void swipeBackward() {
        activity.finish();
    }
}
