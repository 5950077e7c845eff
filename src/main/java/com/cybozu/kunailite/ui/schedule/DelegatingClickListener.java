package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Proxies a button click event.
 */
class DelegatingClickListener implements View.OnClickListener {

    final AgreementPageFragment owner;

    DelegatingClickListener(AgreementPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Any click on the bound view starts the login.
        AgreementPageFragment.startLogin(this.owner);
    }
}
