package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unpublished-here BigImageViewPager library: only the members this app calls.
 * start() shows the images full screen in a dialog, swiping between them, opened at the index;
 * a tap closes it.
 */
public class ImagePreview {

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private int index;
    private List<String> imageList = new ArrayList<>();

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) { this.context = context; return this; }
    public ImagePreview setIndex(int index) { this.index = index; return this; }
    /**
     * The flag is ignored, so no download button appears. The library's preview shows one when it
     * is set.
     */
    public ImagePreview setShowDownButton(boolean show) { return this; }
    public ImagePreview setImageList(List<String> imageList) { this.imageList = imageList; return this; }

    /**
     * Shows a full-screen dialog over the caller's context. The library instead starts its own
     * preview activity.
     */
    public void start() {
        final Context c = context;
        final List<String> images = new ArrayList<>(imageList);
        context = null;
        final Dialog dialog = new Dialog(c, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(c);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(c);
                Glide.with(c).load(images.get(position)).into(image);
                image.setOnClickListener(v -> dialog.dismiss());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }
}
