/*
 * Reacts to a choice in the address menu shown for one mail address. Choice 0 is the address book
 * action: it opens the matching contact if one was found, otherwise it adds the address, first
 * asking to turn on address sync when sync is off. Any other choice opens the mail editor with
 * this address. Each branch records a usage event, and the menu dialog is dismissed at the end.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.mail.MailEditActivity;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.type.ComposeMode;
import com.cybozu.kunailite.prefs.MailDetailUsageLogger;

/**
 * Handles the address menu: address book actions or composing a new mail.
 */
class AddressBookDialogListener implements DialogInterface.OnClickListener {

    /**
     * Its contactFound flag decides whether choice 0 opens an existing contact or adds a new one.
     */
    final MailAddressFragment owner;

    final MailAddress mailAddress;

    AddressBookDialogListener(MailAddressFragment owner, MailAddress mailAddress) {
        this.owner = owner;
        this.mailAddress = mailAddress;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only index 0 is the address book action; every other index is treated as compose.
        if (which == 0) {
            if (this.owner.contactFound) {
                MailDetailUsageLogger.getInstance().record("MailDetailCheckInAddressBook", "", this.owner.getActivity());
                MailAddressFragment.openContactDetail(this.owner, this.mailAddress);
            } else {
                MailDetailUsageLogger.getInstance().record("MailDetailAddToAddressBook", "", this.owner.getActivity());
                // With sync off, the contact is not added here: Yes goes through
                // SyncConfirmListener and No through DialogDismissListener.
                if (SyncSettings.getInstance(this.owner.getActivity()).isSyncAddress()) {
                    MailAddressFragment.addContact(this.owner, this.mailAddress);
                } else {
                    // Ask whether to turn on address sync first.
                    MailAddressFragment page = this.owner;
                    MailAddress address = this.mailAddress;

                    new AlertDialog.Builder(page.getActivity()).setIcon(R.drawable.common_dialog_attention)
                            .setTitle(R.string.mail_adress_detail_sync_dialog_title)
                            .setMessage(R.string.mail_adress_detail_sync_dialog_content)
                            .setPositiveButton(page.getString(R.string.yes), new SyncConfirmListener(page, address))
                            .setNegativeButton(page.getString(R.string.no), new DialogDismissListener(page)).create().show();
                }

            }
        } else {
            MailDetailUsageLogger.getInstance().record("MailDetailComposeMail2", "", this.owner.getActivity());
            MailAddressFragment page = this.owner;
            MailAddress address = this.mailAddress;

            Intent intent = new Intent(page.getActivity(), MailEditActivity.class);

            ComposeMode mode = ComposeMode.CREATE;

            // MailEditActivity receives operate type 0 and the address under the
            // "MAIL_ADDRESS_BEAN" key.
            intent.putExtra("mailOperateType", 0);

            intent.putExtra("MAIL_ADDRESS_BEAN", address);
            page.startActivity(intent);
        }

        // Runs on every path, including the one that opens the sync confirmation, so the menu
        // closes behind that new dialog.
        dialog.dismiss();
    }
}
