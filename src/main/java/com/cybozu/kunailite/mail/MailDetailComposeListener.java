/*
 * Handles the compose button on a mail detail screen: it logs the usage event first, then opens
 * the mail editor in CREATE mode with an empty second argument.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.mail.type.ComposeMode;
import com.cybozu.kunailite.prefs.MailDetailUsageLogger;

class MailDetailComposeListener implements View.OnClickListener {
	final MailDetailFragment detailFragment;

	MailDetailComposeListener(MailDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(View v) {
		MailDetailUsageLogger.getInstance()
				.record("MailDetailComposeMail1",
						"", detailFragment.getActivity());
		detailFragment.openMailEditor(ComposeMode.CREATE, "");
	}
}
