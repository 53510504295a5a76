/*
 * Draws a solid circle. While animating, it also draws three rings that grow from that circle to
 * the view edge and fade out, redrawing every frame. startAnimation and stopAnimation only flip
 * _animating and request a redraw, and onDraw does all the timing from _animationStart.
 */
package com.qm.marry.module.person.voice.Wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.qm.marry.R;

/**
 * 圆形录音按钮：录音或试听时向外扩散的波纹动画。每个触摸事件原样交给 ILongPress，
 * 调用方据此在长按后的抬起时结束录音；点击、长按仍由 View 自己处理。
 */
public class WaveView extends View {

    public interface ILongPress {
        void longPress(MotionEvent event);
    }

    private static final long WAVE_PERIOD = 1500; // 一圈波纹扩散的毫秒数
    private static final int WAVE_COUNT = 3;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ILongPress _longPress;
    private boolean _animating;
    private long _animationStart;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _paint.setColor(ContextCompat.getColor(context, R.color.theme_color));
    }

    public void setLongPress(ILongPress longPress) {
        _longPress = longPress;
    }

    public void startAnimation() {
        // A second start while already running keeps the original start time, so the rings don't
        // jump.
        if (_animating) return;
        _animating = true;
        _animationStart = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public void stopAnimation() {
        _animating = false;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_longPress != null) {
            _longPress.longPress(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        float inner = outer * 0.6f;
        if (_animating) {
            // phase goes from 0 to 1 over each 1500 ms, and ring i is offset by i/3. At phase 0.5
            // in a 200 px square (outer 100, inner 60), the first ring has radius 80 and alpha 50.
            float phase = ((SystemClock.uptimeMillis() - _animationStart) % WAVE_PERIOD) / (float) WAVE_PERIOD;
            for (int i = 0; i < WAVE_COUNT; i++) {
                float f = (phase + i / (float) WAVE_COUNT) % 1f;
                _paint.setAlpha((int) (100 * (1 - f)));
                canvas.drawCircle(cx, cy, inner + (outer - inner) * f, _paint);
            }
            // The next frame is scheduled only while animating, which ends the loop once
            // stopAnimation clears the flag.
            postInvalidateOnAnimation();
        }
        // The shared paint still holds the last ring's alpha, so it is reset before the core
        // circle is drawn.
        _paint.setAlpha(255);
        canvas.drawCircle(cx, cy, inner, _paint);
    }
}
