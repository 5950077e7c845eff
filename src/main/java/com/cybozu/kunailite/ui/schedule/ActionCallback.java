/*
 * Start listener that ends the schedule page fragment's pull-to-refresh animation as soon as an
 * asynchronous task starts.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.async.StartListener;

class ActionCallback implements StartListener {
	final SchedulePageFragment owner;

	ActionCallback(SchedulePageFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onStart() {
		owner.refreshLayout.refreshComplete();
	}
}
