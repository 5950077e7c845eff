/*
 * Watches SearchResultFragment2's pager and calls selectPage with the current page once a swipe
 * settles; the listener passed to the constructor is ignored.
 */
package com.cybozu.kunailite.ui.schedule;

class PageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    final SearchResultFragment2 owner;

    PageChangeListener(SearchResultFragment2 owner, SearchResultAddClickListener listener) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager.SCROLL_STATE_IDLE, so a page is selected only after scrolling ends, not
        // while it is in flight.
        if (state == 0) {
            SearchResultFragment2.selectPage(owner, owner.pager.getCurrentItem());
        }
    }
}
