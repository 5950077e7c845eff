/*
 * On each click, asks its SyncHistoryListFragment to show the next day through a static helper.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ShowSecondaryClickListener implements View.OnClickListener {
    final SyncHistoryListFragment owner;

    ShowSecondaryClickListener(SyncHistoryListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        SyncHistoryListFragment.showNextDay(this.owner);
    }
}
