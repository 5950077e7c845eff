/*
 * Pager adapter over a fixed list of prebuilt page views. Each page's View doubles as its key, so
 * adding, matching and removing all act on the same instance.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 教程滑页适配器
 */
class PageAdapter extends PagerAdapter {

    private List pages;

    public PageAdapter(GuideFragment owner, List pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list shows zero pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pager = (ViewPager) container;
        // Removal is by position, so the list must not change while the pager holds its pages.
        pager.removeView((View) pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager pager = ((ViewPager) container);
        // The returned object is the view itself, and isViewFromObject compares against it by
        // identity.
        pager.addView((View) pages.get(position), 0);
        return pages.get(position);
    }

}
