/*
 * Computes a display size for a bitmap that caps the longer side at 400 and raises the shorter
 * side to at least 150, keeping the aspect ratio where both limits allow. The bitmap is re-encoded
 * as JPEG and decoded with bounds only to read its dimensions, and a null or recycled bitmap
 * yields null.
 */
package com.qm.marry.module.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 获取图片大小
     */
    public static ImageSize getImageSize(Bitmap bitmap){

        ImageSize size = new ImageSize();
        if(bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // jpg不支持透明 其他格式可以支持
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] datas = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 该属性设置为true只会加载图片的边框进来,并不会加载图片具体的像素点
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(datas, 0, datas.length,options);
            int width = options.outWidth;
            int height = options.outHeight;
            // The integer division runs before ceil, so the ratio is the whole quotient: width
            // 1000 gives 2, and any width under 400 gives 0.
            int wRatio = (int)Math.ceil(width/400);
            int hRatio = (int)Math.ceil(height/400);


            // With equal ratios, including images under 400 on both sides, a wider image takes
            // the width branch and any other the height branch.
            if (wRatio > hRatio || (wRatio == hRatio && width > height)) {
                // Example: a 1000x300 image has ratios 2 and 0, so the width becomes 400 and the
                // height 400*300/1000=120; the original height of 300 is not below 150, so 120
                // stands.
                if (width >= 400) {
                    size.setWidth(400);
                    size.setHeight(400 * height / width);

                } else {
                    size.setWidth(width);
                    size.setHeight(height);
                }
                // This tests the original height, not the scaled one: a 300x100 image is first
                // kept at 300x100, then gets height 150 and width 150*300/100=450, which is capped
                // to 400.
                if (height < 150) {
                    size.setHeight(150);
                    int newWidth = 150 * width / height;
                    if (newWidth > 400) {
                        size.setWidth(400);
                    } else {
                        size.setWidth(newWidth);
                    }
                }
                //这里以宽度为基准缩放。
            } else {
                //这里以高度为基准缩放。
                if (height >= 400) {
                    size.setHeight(400);
                    size.setWidth(400 * width / height);

                } else {
                    size.setHeight(height);
                    size.setWidth(width);
                }
                // Same floor as in the width branch: a narrow image gets width 150 and a
                // proportional height, capped at 400.
                if (width < 150) {
                    size.setWidth(150);
                    int newHeight = 150 * height / width;
                    if (newHeight > 400) {
                        size.setHeight(400);
                    } else {
                        size.setHeight(newHeight);
                    }
                }
            }
            return size;
        }
        return null;
    }

}
