/*
 * Pager adapter for SearchResultFragment2 with one page per entry of eventsByPage. An entry that
 * is null or empty becomes a SearchFailFragment, and any other list becomes a
 * SchedulePageFragment2 showing those events.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;

class ResultPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    final SearchResultFragment2 owner;

    public ResultPagerAdapter(SearchResultFragment2 owner, androidx.fragment.app.FragmentManager manager) {
        super(manager);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return this.owner.eventsByPage.size();
    }

    @Override
    public androidx.fragment.app.Fragment getItem(final int position) {
        final ArrayList eventList = (ArrayList) this.owner.eventsByPage.get(position);
        if (KunaiCommonUtil.isCollectionEmpty(eventList)) {
            // Only a null list counts as an error: null gives haserror true, and an empty list
            // gives false.
            final boolean hasError = eventList == null;
            final SearchFailFragment fragment = new SearchFailFragment();
            final Bundle args = new Bundle();
            args.putBoolean("haserror", hasError);
            fragment.setArguments(args);
            return fragment;
        }

        final SchedulePageFragment2 fragment2 = new SchedulePageFragment2();
        final Bundle args2 = new Bundle();
        // Result pages get no footer, and the list is passed as parcelables.
        args2.putBoolean("isAddFooter", false);
        args2.putParcelableArrayList("list", (ArrayList)eventList);
        fragment2.setArguments(args2);
        return fragment2;
    }
}
