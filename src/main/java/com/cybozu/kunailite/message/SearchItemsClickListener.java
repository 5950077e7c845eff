/*
 * Handles a click on the search items control by recording a usage event against the owner's
 * activity and then opening the owner's items dialog.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageListUsageLogger;

class SearchItemsClickListener implements View.OnClickListener {

	final MessageSearchFragment owner;

	SearchItemsClickListener(MessageSearchFragment f) {
		owner = f;
	}

	@Override
	public void onClick(View view) {
		MessageListUsageLogger.getInstance().record("MessageListSearchItems", "", owner.getActivity());
		owner.showItemsDialog();
	}

}
