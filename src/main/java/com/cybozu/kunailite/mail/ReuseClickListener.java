/*
 * Handles the reuse button on the mail detail screen: it records a usage event, then asks the
 * fragment to open the editor in REUSE mode for the fragment's current mailId.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.prefs.MailDetailUsageLogger;
import com.cybozu.kunailite.mail.type.ComposeMode;

class ReuseClickListener implements View.OnClickListener {
    final MailDetailFragment outer;

    ReuseClickListener(MailDetailFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        MailDetailUsageLogger.getInstance().record("MailDetailReuse", "", this.outer.getActivity());
        this.outer.openMailEditor(ComposeMode.REUSE, this.outer.mailId);
    }
}
