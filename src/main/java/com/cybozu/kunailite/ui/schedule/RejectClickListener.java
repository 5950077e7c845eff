/*
 * Records a "WorkflowReject" usage event, then asks the owning WorkflowDetailFragment to show its
 * action dialog for the reject operation.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;
import com.cybozu.kunailite.workflow.enums.OperationType;

class RejectClickListener implements View.OnClickListener {

  final WorkflowDetailFragment owner;

  RejectClickListener(WorkflowDetailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    WorkflowUsageLogger.getInstance().record("WorkflowReject", "", this.owner.getActivity());
    owner.showActionDialog(OperationType.REJECT);
  }
}
