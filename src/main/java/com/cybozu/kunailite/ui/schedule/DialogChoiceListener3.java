/*
 * Passes the index picked in the facility condition dialog to
 * FreeTimeSearchFragment.applyFacilityCondition for its fragment, then dismisses the dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogChoiceListener3 implements DialogInterface.OnClickListener {
	
	DialogChoiceListener3(FreeTimeSearchFragment target) {
		this.target = target;
	}
	
    final FreeTimeSearchFragment target;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FreeTimeSearchFragment.applyFacilityCondition(target, which);
		dialog.dismiss();
	}
}
