/*
 * Background loader for one result page of a SearchResultFragment2, chosen by its currentIndex.
 * doInBackground skips a page that already has events; otherwise it fetches events for the page's
 * search target in the fragment's time range, filters them through buildEvents and stores the
 * built schedule in eventsByPage, returning any error instead of throwing it. handleResult then
 * marks a failed page null, seeds the next page with an empty list, redraws and clears the
 * fragment's loadTask.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class PageLoadTask extends ManagedTask {
    final SearchResultFragment2 owner;

    public PageLoadTask(SearchResultFragment2 fragment, Activity activity) {
        super(activity);
        this.owner = fragment;
        setShowErrorDialog(false);
    }

    @Override
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        if (e != null) {
            this.owner.eventsByPage.put(this.owner.currentIndex, null);
        }
        // Seeding index + 1 gives the next page a slot: with 3 search targets and currentIndex 1,
        // page 2 gets an empty list, while at index 2 nothing is added.
        if (this.owner.currentIndex + 1 < this.owner.searchList.size()) {
            this.owner.eventsByPage.put(this.owner.currentIndex + 1, new ArrayList<>());
        }
        this.owner.layoutItems();
        this.owner.loadTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // A page that is already loaded is not fetched again.
            if (this.owner.eventsByPage.size() > this.owner.currentIndex && !KunaiCommonUtil.isCollectionEmpty((Collection) this.owner.eventsByPage.get(this.owner.currentIndex))) {
                return null;
            }
            List events = this.owner.scheduleStore.getEventsByTarget(this.owner.searchStartTime, this.owner.searchEndTime, (CheckBoxBean) this.owner.searchList.get(this.owner.currentIndex));
            List filteredEvents = SearchResultFragment2.buildEvents(this.owner, events);
            this.owner.eventsByPage.put(this.owner.currentIndex, (ArrayList) this.owner.scheduleStore.buildSchedule(filteredEvents, this.owner.searchStartTime, this.owner.dayCount));
            return null;
        } catch (KunaiException e2) {
            return e2;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((KunaiException) result);
    }
}
