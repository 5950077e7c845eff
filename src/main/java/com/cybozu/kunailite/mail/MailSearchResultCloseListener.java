package com.cybozu.kunailite.mail;

import android.view.View;

/**
 * Closes the search result.
 */
class MailSearchResultCloseListener implements View.OnClickListener {
	final SearchResultFragment resultFragment;

	MailSearchResultCloseListener(SearchResultFragment resultFragment) {
		this.resultFragment = resultFragment;
	}

	@Override
	public void onClick(View v) {
		// Finishes the activity from getActivity(), which closes the result screen.
		resultFragment.getActivity().finish();
	}
}
