/*
 * Passes the value delivered to this WebView ValueCallback to
 * BrowserFragment.applyScreenDefinition for the owner; a non-String value throws
 * ClassCastException.
 */
package com.cybozu.kunailite.ui.schedule;

import android.webkit.ValueCallback;

class StringValueCallback implements ValueCallback {
    final BrowserFragment owner;

    StringValueCallback(BrowserFragment browserFragment) {
        this.owner = browserFragment;
    }

    @Override
    public void onReceiveValue(Object value) {
        BrowserFragment.applyScreenDefinition(this.owner, (String) value);
    }
}
