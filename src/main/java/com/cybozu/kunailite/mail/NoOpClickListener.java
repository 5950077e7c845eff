/*
 * Dialog button listener whose constructor discards the search fragment and whose click handler
 * does nothing.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(final MailSearchFragment mailSearchFragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
