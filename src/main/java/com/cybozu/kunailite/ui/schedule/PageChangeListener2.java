package com.cybozu.kunailite.ui.schedule;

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
        // Visibility 4 hides the previous button but keeps its space.
        if (position == 0) {
            this.owner.prevButton.setVisibility(4);
        } else {
            this.owner.prevButton.setVisibility(0);
        }
        // On the last guide page, OK replaces next. Elsewhere OK is GONE (8).
        if (position == GuideFragment.guideLayouts.length - 1) {
            this.owner.nextButton.setVisibility(4);
            this.owner.okButton.setVisibility(0);
        } else {
            this.owner.nextButton.setVisibility(0);
            this.owner.okButton.setVisibility(8);
        }
        this.owner.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
