/*
 * Handles the draft edit button on the mail detail screen: it records a usage event, then asks the
 * fragment to open the editor in EDITDRAFT mode for the fragment's current mailId.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.prefs.MailDetailUsageLogger;
import com.cybozu.kunailite.mail.type.ComposeMode;

class DraftEditClickListener implements View.OnClickListener {
    final MailDetailFragment outer;

    DraftEditClickListener(MailDetailFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        MailDetailUsageLogger.getInstance().record("MailDetailDraftEdit", "", this.outer.getActivity());
        this.outer.openMailEditor(ComposeMode.EDITDRAFT, this.outer.mailId);
    }
}
