/*
 * On click, records a WorkflowSendBack usage event, then has the detail fragment show its
 * send-back dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;

class WorkflowSendBackListener implements View.OnClickListener {
    final WorkflowDetailFragment owner;

    WorkflowSendBackListener(WorkflowDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        WorkflowUsageLogger.getInstance().record(
                "WorkflowSendBack", "",this.owner.getActivity());
        this.owner.showSendBackDialog();
    }
}
