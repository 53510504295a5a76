/*
 * Scales a child to fit inside the parent rectangle, keeping its aspect ratio, and centres it
 * there. Subclasses inherit this transform.
 */
package com.qm.marry.module.function.scale;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public abstract class QMScale implements ScalingUtils.ScaleType {

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
        int parentWidth = parentRect.width();
        int parentHeight = parentRect.height();

        float offsetX = 0;
        float offsetY = 0;
        float scale = 0;

        // The smaller ratio wins: a 200x100 child in a 100x100 parent gets scale 0.5 and becomes
        // 100x50.
        scale = Math.min((float) parentWidth / childWidth, (float) parentHeight / childHeight);

        // Leftover space is split evenly; in that example offsetY = top + (100 - 50) * 0.5 = top +
        // 25.
        offsetX = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
        offsetY = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;

        outTransform.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
        outTransform.postTranslate((int) (offsetX + 0.5f), (int) (offsetY + 0.5f));
        return outTransform;
    }
}
