package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Any click runs PendingSyncFragment.syncItems for the owning fragment.
 */
class BackClickListener2 implements View.OnClickListener {
    final PendingSyncFragment owner;

    BackClickListener2(PendingSyncFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        PendingSyncFragment.syncPendingItems(this.owner);
    }
}
