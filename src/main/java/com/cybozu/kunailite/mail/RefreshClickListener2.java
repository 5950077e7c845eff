/*
 * Click handler that reloads the fragment's mail list, whichever view was clicked.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {

    final MailListFragment fragment;
    
    RefreshClickListener2(MailListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.reloadMails();
    }

}
