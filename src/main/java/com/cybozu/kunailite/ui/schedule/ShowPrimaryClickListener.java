/*
 * On each click, asks its SyncHistoryListFragment to show the previous day through a static
 * helper.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ShowPrimaryClickListener implements View.OnClickListener {
    final SyncHistoryListFragment owner;

    ShowPrimaryClickListener(SyncHistoryListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        SyncHistoryListFragment.showPreviousDay(this.owner);
    }
}
