package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.synchronization.SyncHistoryActivity;

class SyncHistoryClickListener implements View.OnClickListener {
    final PendingListFragment owner;

    SyncHistoryClickListener(PendingListFragment pendingListFragment) {
        this.owner = pendingListFragment;
    }

    @Override
    public void onClick(View v) {
        // Hands the sync history activity class to the helper with the owner's getActivity() result.
        androidx.core.app.h.a(this.owner.getActivity(), SyncHistoryActivity.class);
    }
}
