package com.cybozu.kunailite.mail;

import android.view.View;

class MailFolderClickListener implements View.OnClickListener {
	final MailListFragment owner;

	MailFolderClickListener(MailListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Any click on the view starts move mode, in which mails are picked for a target folder.
		owner.startMoveMode();

	}
}
