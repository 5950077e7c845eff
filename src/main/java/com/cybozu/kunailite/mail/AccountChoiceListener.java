package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.mail.model.MailEnvelope;

/**
 * 差出人選択リスナ。
 */
class AccountChoiceListener implements DialogInterface.OnClickListener {

    final MailEditFragment editFragment;

    AccountChoiceListener(MailEditFragment fragment) {
        super();
        editFragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which indexes both accountNames and accounts, so the two lists must match in order
        // and size.
        editFragment.selectedAccountIndex = which;
        editFragment.fromAddressView.setText((String) editFragment.accountNames
                .get(which));
        editFragment.fromAddress = ((MailEnvelope) editFragment.accounts.get(
                editFragment.selectedAccountIndex)).getFolder();
        dialog.cancel();
    }
}
