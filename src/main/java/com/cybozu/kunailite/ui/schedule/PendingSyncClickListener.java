/*
 * Any click passes the owning fragment to PendingSyncFragment.syncPendingItems. The clicked view
 * itself is ignored.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Any click runs PendingSyncFragment.syncItems for the owning fragment.
 */
class PendingSyncClickListener implements View.OnClickListener {
    final PendingSyncFragment owner;

    PendingSyncClickListener(PendingSyncFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        PendingSyncFragment.syncPendingItems(this.owner);
    }
}
