/*
 * Dialog click listener that ignores its fragment argument and does nothing on any click.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class NoOpChoiceListener implements DialogInterface.OnClickListener {

    NoOpChoiceListener(final MailSearchFragment mailSearchFragment) {
    }

    @Override
	public void onClick(final DialogInterface dialog, final int listPos) {
    }
}
