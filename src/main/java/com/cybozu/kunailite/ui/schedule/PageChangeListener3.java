/*
 * Forwards the pager's current item to owner.goToPage when the scroll state returns to idle.
 * Scroll progress and selection events are ignored.
 */
package com.cybozu.kunailite.ui.schedule;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener3 implements ViewPager.OnPageChangeListener {
    final SchedulePageFragment owner;

    PageChangeListener3(SchedulePageFragment owner, PullRefreshHandler handler) {
        this.owner = owner;
    }

    /**
     * The current page is updated only once scrolling settles, not on every frame.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if(state == ViewPager.SCROLL_STATE_IDLE) {
            int current = this.owner.pager.getCurrentItem();
            this.owner.goToPage(current);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Nothing happens here, so goToPage runs only through the idle state change above.
     */
    @Override
    public void onPageSelected(int value) {
    }
}
