/*
 * Handles the send-back choice: row 0 sends the workflow back to the applicant, and each later row
 * picks an entry from getFolderTypes.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import com.cybozu.kunailite.workflow.enums.OperationType;
import com.cybozu.kunailite.workflow.model.OptionItem;

class SentBackClickListener implements DialogInterface.OnClickListener {
	final WorkflowDetailFragment owner;

	SentBackClickListener(WorkflowDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0) {
			owner.showActionDialog(OperationType.SENT_BACK_APPLICANT);
		} else {
			// Rows after the first map to the entry one lower; row 2, for example, reads
			// getFolderTypes().get(1) and stores its value in commentText.
			owner.commentText = ((OptionItem) owner.workflowDetail.getFolderTypes().get(which - 1)).getValue();
			owner.showActionDialog(OperationType.SENT_BACK);
		}
	}
}
