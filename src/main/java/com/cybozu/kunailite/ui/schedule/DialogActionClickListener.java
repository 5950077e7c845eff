package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogActionClickListener implements DialogInterface.OnClickListener {
	final ScheduleDetailFragment owner;

	DialogActionClickListener(ScheduleDetailFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Which button was pressed is ignored; repeatDialogType chooses the action. Values other
		// than 0 to 2 do nothing.
		switch (owner.repeatDialogType) {
			case 0:
				ScheduleDetailFragment.deleteWithRepeatOption(owner);
				break;

			case 1:
				ScheduleDetailFragment.joinOrLeaveWithRepeatOption(owner);
				break;

			case 2:
				ScheduleDetailFragment.editWithRepeatOption(owner);
				break;
		}
	}
}
