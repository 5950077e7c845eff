/*
 * Supplies the pages of a week pager for SchedulePageFragment. There is one page for each entry in
 * the owner's cachedWeeks list. Each page is a new SchedulePageFragment2 that gets that entry's
 * list and an isAddFooter flag through its arguments. The adapter also tracks which page the pager
 * currently treats as primary.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

class FooterPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    final SchedulePageFragment owner;
    /**
     * Set by setPrimaryItem; it stays null until the pager first calls it.
     */
    private SchedulePageFragment2 currentPage;


    public FooterPagerAdapter(SchedulePageFragment owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager reports its shown page here, so getCurrentPage can hand back that fragment.
        this.currentPage = (SchedulePageFragment2)object;
        super.setPrimaryItem(container, position, object);
    }


    public SchedulePageFragment2 getCurrentPage() {
        return this.currentPage;
    }


    @Override
    public Fragment getItem(int i) {
        // Position i maps to the i-th cached entry, so getCount and this lookup must read the same
        // list.
        ArrayList weeks = (ArrayList)this.owner.cachedWeeks.get(i);
        SchedulePageFragment2 fragment = new SchedulePageFragment2();
        Bundle param = new Bundle();
        param.putBoolean("isAddFooter", true);
        // putParcelableArrayList needs every element of the cached list to be Parcelable.
        param.putParcelableArrayList("list", weeks);
        fragment.setArguments(param);

        return fragment;
    }


    @Override
    public int getCount() {
        return this.owner.cachedWeeks.size();
    }

}
