/*
 * On each click, logs a next request usage event, then asks the workflow detail fragment to show
 * its next-request view with false as the flag.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;

class WorkflowNextListener implements View.OnClickListener {
    final WorkflowDetailFragment owner;

    WorkflowNextListener(WorkflowDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        WorkflowUsageLogger.getInstance().record("WorkflowNextRequest", "", this.owner.getActivity());
        this.owner.showNextRequest(false);
    }
}
