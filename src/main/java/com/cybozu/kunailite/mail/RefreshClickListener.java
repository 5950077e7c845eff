package com.cybozu.kunailite.mail;

import android.view.View;

/**
 * Reloads the shown mail.
 */
class RefreshClickListener implements View.OnClickListener {
    final MailDetailFragment outer;

    RefreshClickListener(MailDetailFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        MailDetailFragment.refreshMail(this.outer);
    }
}
