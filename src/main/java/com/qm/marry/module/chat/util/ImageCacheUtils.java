/*
 * Downloads an image URL through Glide and returns the resulting local File, in two API styles.
 */
package com.qm.marry.module.chat.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageCacheUtils {
    //glide 4.x获取缓存
    public static File getCacheFileTo4x(Context context, String url) {
        try {
            // get() blocks until the download finishes, so callers must run this off the UI
            // thread.
            return Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .submit()
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including interruption, yields null, so callers must check the result.
        return null;
    }

    //glide 3.x获取缓存
    public static File getCacheFileTo3x(Context context, String url) {
        try {
            // SIZE_ORIGINAL for both sides asks for the source at full size.
            return Glide.with(context)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
