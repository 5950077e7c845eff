/*
 * Click handler for the mail search screen that opens the fragment's target dialog; it holds only
 * the fragment reference.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

class SearchResetClickListener implements View.OnClickListener {

    final MailSearchFragment searchFragment;

    SearchResetClickListener(MailSearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    public void onClick(View view) {
        searchFragment.showTargetDialog();
    }
}
