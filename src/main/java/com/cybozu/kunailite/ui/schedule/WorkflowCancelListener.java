/*
 * On each click, logs a cancel request usage event for the workflow detail fragment, then opens
 * that fragment's action dialog for the CANCEL operation.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;
import com.cybozu.kunailite.workflow.enums.OperationType;

class WorkflowCancelListener implements View.OnClickListener {
    final WorkflowDetailFragment owner;

    WorkflowCancelListener(WorkflowDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        WorkflowUsageLogger.getInstance().record("WorkflowCancelRequest", "", this.owner.getActivity());
        this.owner.showActionDialog(OperationType.CANCEL);
    }
}
