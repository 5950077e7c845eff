package com.cybozu.kunailite.browser;

import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.util.Log;

/**
 * Takes the client certificate the user chose, keeps its key and chain for the browser and loads
 * the last page again with it.
 */
class PrivateKeyAliasCallback implements KeyChainAliasCallback {

	private final BrowseActivity activity;

	PrivateKeyAliasCallback(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void alias(String alias) {
		if (alias == null) {
			return;
		}
		try {
			activity.clientPrivateKey = KeyChain.getPrivateKey(activity, alias);
			activity.clientCertificates = KeyChain.getCertificateChain(activity, alias);
			activity.privateKeyAlias = alias;
			BrowseActivity.postLoadUrl(activity, activity.lastUrl);
		} catch (Exception ex) {
			Log.w("kunai.error", ex.toString(), ex);
			BrowseActivity.postShowError(activity, ex.toString());
		}
	}
}
