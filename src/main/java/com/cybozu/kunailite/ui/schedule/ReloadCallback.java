/*
 * Stops WorkflowListFragment's pull-to-refresh indicator as soon as the reload it is attached to
 * starts.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.async.StartListener;

class ReloadCallback implements StartListener {
    final WorkflowListFragment owner;

    ReloadCallback(WorkflowListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.pullToRefresh.refreshComplete();
    }
}
