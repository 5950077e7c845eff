/*
 * Handles a click on the search range control by recording a usage event against the owner's
 * activity and then opening the owner's period dialog.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageListUsageLogger;

class SearchRangeClickListener implements View.OnClickListener {

	final MessageSearchFragment owner;

	SearchRangeClickListener(MessageSearchFragment f) {
		owner = f;
	}

	@Override
	public void onClick(View view) {
		MessageListUsageLogger.getInstance().record("MessageListSearchRange", "", owner.getActivity());
		owner.showPeriodDialog();
	}

}
