/*
 * Starts a mail sync from the not-synced folder button, logging the click first, and then removes
 * that button from the list's items.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.prefs.MailListUsageLogger;

class MailFolderNotSyncClickListener implements View.OnClickListener {
	final MailListFragment mailListFragment;

	MailFolderNotSyncClickListener(MailListFragment mailListFragment) {
		this.mailListFragment = mailListFragment;
	}

	@Override
	public void onClick(View v) {
		MailListUsageLogger.getInstance()
				.record("MailListFolderNotSync",
						"", mailListFragment.getActivity());
		// The button is removed right after syncMails returns, whatever the outcome of the sync.
		mailListFragment.syncMails(false);
		mailListFragment.getItems().remove(
				mailListFragment.syncOffButton);
	}
}
