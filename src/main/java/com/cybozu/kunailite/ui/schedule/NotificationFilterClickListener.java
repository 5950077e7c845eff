/*
 * Logs use of the date filter, then opens a single-choice dialog of the fragment's date titles
 * whose picks go to SortOptionDialogListener.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.NotificationUsageLogger;

class NotificationFilterClickListener implements View.OnClickListener {
	final NotificationListFragment owner;

	NotificationFilterClickListener(NotificationListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		NotificationUsageLogger.getInstance().record("NotificationUsageFilterDate", "", owner.getActivity());
		// The preselected row is the current filterType's ordinal, so dateTitles must list its
		// entries in the enum's order.
		AlertDialog dialog = new AlertDialog.Builder(owner.getActivity())
				.setIcon(R.drawable.common_tool_popup_schedule)
				.setTitle(R.string.noti_date_filter)
				.setSingleChoiceItems(owner.dateTitles, owner.filterType.ordinal(),
						new SortOptionDialogListener(this))
				.show();
	}

}
