/*
 * Click handler for the mail search screen that opens the fragment's items dialog; it holds only
 * the fragment reference.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

class SearchRefreshClickListener implements View.OnClickListener {

    final MailSearchFragment searchFragment;

    SearchRefreshClickListener(MailSearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    public void onClick(View view) {
        searchFragment.showItemsDialog();
    }
}
