package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogActionClickListener implements DialogInterface.OnClickListener {
	final ScheduleDetailFragment owner;

	DialogActionClickListener(ScheduleDetailFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Which button was pressed is ignored; pendingRepeatOp chooses the action. Values other
		// than 0 to 2 do nothing.
		switch (owner.pendingRepeatOp) {
			case 0:
				owner.deleteSingleEvent();
				break;

			case 1:
				owner.deleteEventMaster();
				break;

			case 2:
				owner.editSingleEvent();
				break;
		}
	}
}
