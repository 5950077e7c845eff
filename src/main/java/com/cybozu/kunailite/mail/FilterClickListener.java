/*
 * Click handler for the mail search screen that opens the fragment's period dialog; it keeps no
 * state of its own.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

class FilterClickListener implements View.OnClickListener {

    final MailSearchFragment searchFragment;

    FilterClickListener(MailSearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    public void onClick(View view) {
        searchFragment.showPeriodDialog();
    }
}
