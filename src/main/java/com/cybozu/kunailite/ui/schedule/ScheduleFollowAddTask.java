package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Context;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.widget.ScheduleListWidget;

class ScheduleFollowAddTask extends ManagedTask {
	final ScheduleFollowFragment owner;

	public ScheduleFollowAddTask(ScheduleFollowFragment owner, Activity activity) {
		super(activity);
		this.owner = owner;
		this.setShowErrorDialog(false);
	}

	@Override
	protected void onError(KunaiException e) {
		// The failed pendingFollow is passed along so the error names the item.
		this.owner.openPendingSimple(ActionType.ScheduleFollowAdd, this.owner.pendingFollow, AppType.SCHEDULE);
	}

	@Override
	protected void handleResult(KunaiException e) {
		super.handleResult(e);
		if (this.isSucceeded()) {
			// The widget is told to refresh only when follows exist, counting the one just added.
			if (owner.pendingFollow != null || (owner.followList != null && !owner.followList.isEmpty())) {
				Context context = owner.getActivity();
				context.sendBroadcast(ScheduleListWidget.getUpdateIntent(owner.getActivity()));
			}

			owner.dismissPopup();
			ScheduleFollowFragment.markNeedsReload(owner);
			owner.reloadFollows();
		}
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		try {
			// The id from registerFollow is stored on the owner before handleResult runs. A failure is
			// returned, not thrown, and null means success.
			owner.eventMasterId = owner.followRepository.registerFollow(owner.pendingFollow);
		} catch (KunaiException e) {
			return e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object e) {
		handleResult((KunaiException) e);
	}
}
