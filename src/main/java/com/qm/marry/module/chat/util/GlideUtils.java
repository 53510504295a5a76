/*
 * Loads a chat image from a path, resizes the ImageView's layout to a size computed from the
 * decoded bitmap, then loads that same drawable into the view. The size comes from
 * BitmapUtil.getImageSize and is set before the second load, so the view is laid out at that size.
 */
package com.qm.marry.module.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qm.marry.R;

public class GlideUtils {
    public static void loadChatImage(final Context mContext, String path, final ImageView imageView) {
        // One drawable serves as both placeholder and error image, and these options are reused
        // for the second load into the view.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_img_failed).error(R.mipmap.default_img_failed);
        Glide.with(mContext).load(path).apply(options).into(new SimpleTarget<Drawable>(){

            @Override
            public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // An animated GIF arrives as a GifDrawable; its first frame gives the size.
                Bitmap bitmap = resource instanceof GifDrawable ? ((GifDrawable) resource).getFirstFrame() : ((BitmapDrawable) resource).getBitmap();
                // A GIF is sized by its first frame; any other drawable must be a BitmapDrawable
                // or the cast fails.
                ImageSize size = BitmapUtil.getImageSize(bitmap);
                // The view's parent must be a RelativeLayout, since its layout params are cast to
                // that type.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = size.getWidth();
                layoutParams.height = size.getHeight();
                imageView.setLayoutParams(layoutParams);
                // Loads the already decoded drawable into the view, so the image is shown there
                // rather than in this custom target.
                Glide.with(mContext).load(resource).apply(options).into(imageView);
            }
        });
    }
}
