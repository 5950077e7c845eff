package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;
import com.cybozu.kunailite.workflow.enums.OperationType;

class WithdrawClickListener implements View.OnClickListener {

    WithdrawClickListener(final WorkflowDetailFragment owner) {
        this.owner = owner;
    }

    final WorkflowDetailFragment owner;

    @Override
    public void onClick(final View v) {
        // The withdraw event is logged before the WITHDRAW operation is passed to the owner
        // through showActionDialog.
        WorkflowUsageLogger.getInstance().record("WorkflowWithdrawRequest", "", owner.getActivity());
        owner.showActionDialog(OperationType.WITHDRAW);
    }
}
