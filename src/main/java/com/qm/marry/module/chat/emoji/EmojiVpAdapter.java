/*
 * Pages a list of views that are built beforehand in a ViewPager. Each page object is the view
 * itself, added to the container when instantiated and removed when destroyed.
 */
package com.qm.marry.module.chat.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EmojiVpAdapter extends PagerAdapter {

    private List<View> mViewList;


    public EmojiVpAdapter(List<View> views) {
        mViewList = views;

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {

        // An identity comparison is enough, because instantiateItem returns the same view it
        // added.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(mViewList.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so no page is instantiated.
        return mViewList == null ? 0 : mViewList.size();
    }
}
