package com.cybozu.kunailite.mail.util;

import android.content.Context;

/**
 * mark the mail folder sync complete or not
 */
public class MailSyncFlagStore {
	private Context context;

	public MailSyncFlagStore(Context context) {
		this.context = context;
	}

	public void markNeedSyncFolder() {
		androidx.core.app.h.a("mailNeedSyncFolder_account", context);
	}

	/**
	 * Returns true only on the first call, storing a flag so later calls return false.
	 */
	public boolean consumeFirstRun() {
		// "first" is written as "1" only when this read reports a first run, so later calls leave
		// the stored value as it is.
		String first = androidx.core.app.h.b("mailNeedSyncFolder_account", "first", "", context);
		boolean isFirst = androidx.core.app.h.e(first);
		if (isFirst) {
			androidx.core.app.h.d("mailNeedSyncFolder_account", "first", "1", context);
		}
		return isFirst;
	}
}
