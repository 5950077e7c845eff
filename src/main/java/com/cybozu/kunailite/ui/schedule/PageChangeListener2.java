/*
 * Keeps a GuideFragment's navigation buttons in step with the selected guide page, then tells the
 * fragment which page is selected; scroll callbacks are ignored.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class PageChangeListener2 implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    final GuideFragment owner;

    PageChangeListener2(GuideFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The first page hides prev but keeps its space with INVISIBLE.
        if (position == 0) {
            this.owner.prevButton.setVisibility(View.INVISIBLE);
        } else {
            this.owner.prevButton.setVisibility(View.VISIBLE);
        }
        // On the last guide page, OK replaces next. Elsewhere OK is GONE.
        if (position == GuideFragment.guideLayouts.length - 1) {
            // With three entries in guideLayouts, only position 2 reaches here.
            this.owner.nextButton.setVisibility(View.INVISIBLE);
            this.owner.okButton.setVisibility(View.VISIBLE);
        } else {
            this.owner.nextButton.setVisibility(View.VISIBLE);
            this.owner.okButton.setVisibility(View.GONE);
        }
        this.owner.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
