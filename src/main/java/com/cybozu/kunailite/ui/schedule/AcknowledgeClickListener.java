/*
 * Responds to any button of the dialog by starting a WorkflowActionTask that acknowledges the
 * workflow shown by the owning fragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import com.cybozu.kunailite.workflow.enums.OperationType;

class AcknowledgeClickListener implements DialogInterface.OnClickListener {
	final WorkflowDetailFragment owner;

	AcknowledgeClickListener(WorkflowDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.getItemSpacing();
		// The new task replaces whatever owner.loadTask held before it starts running.
		owner.loadTask = new WorkflowActionTask(owner, OperationType.ACKNOWLEDGE, null);
		owner.loadTask.execute();
	}
}
