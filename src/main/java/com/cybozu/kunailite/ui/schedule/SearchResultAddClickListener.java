/*
 * On click, records a ScheduleSearchSearchResultAdd usage entry against the fragment's activity.
 * It then passes the fragment and its searchStartTime to SearchResultFragment2.onAddRequested.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleSearchUsageLogger;

class SearchResultAddClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Logging happens before the add request, so each click is recorded first.
		ScheduleSearchUsageLogger.getInstance().record(
				"ScheduleSearchSearchResultAdd",
				"",
				target.getActivity());
		SearchResultFragment2.onAddRequested(target, target.searchStartTime);
	}

    final SearchResultFragment2 target;

	SearchResultAddClickListener(SearchResultFragment2 target) {
		this.target = target;
	}
}
