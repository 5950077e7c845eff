/*
 * When the awaited operation reports completion, PendingListFragment is told to register its
 * listeners again.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.event.CompleteListener;

class RefreshListener implements CompleteListener {
	
	RefreshListener(PendingListFragment target) {
		this.target = target;
	}
	
    final PendingListFragment target;

	@Override
	public void onComplete() {
		target.registerListeners();
	}
}
