/*
 * On click, records a WorkflowConfirm usage event, then forwards the click to the detail
 * fragment's onConfirmClick.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;

class WorkflowConfirmListener implements View.OnClickListener {
    final WorkflowDetailFragment owner;

    WorkflowConfirmListener(WorkflowDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        WorkflowUsageLogger.getInstance().record("WorkflowConfirm", "", owner.getActivity());
        this.owner.onConfirmClick();
    }
}
