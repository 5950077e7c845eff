/*
 * Adds the address picked from a dialog to the edit fragment's To, Cc or Bcc list according to
 * currentAddressType, shows it in the editor and cancels the dialog.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.type.RecipientType;

class RecipientPickListener implements DialogInterface.OnClickListener {

    private final MailEditFragment fragment;

    RecipientPickListener(final MailEditFragment mailEditFragment) {
        fragment = mailEditFragment;
    }

    @Override
	public void onClick(final DialogInterface dialog, final int listPos) {
        // listPos indexes the dialog items, which are built from accountAddresses; pickedAddresses
        // is filled in the same order.
        MailAddress addr = (MailAddress) fragment.pickedAddresses.get(listPos);
        // For any other currentAddressType no list is changed, yet the address view is still added
        // below.
        if (fragment.currentAddressType == RecipientType.TO) {
            fragment.toList.add(addr);
        } else if (fragment.currentAddressType == RecipientType.CC) {
            fragment.ccList.add(addr);
        } else if (fragment.currentAddressType == RecipientType.BCC) {
            fragment.bccList.add(addr);
        }
        fragment.addAddressView(addr);
        // cancel rather than dismiss also fires any cancel listener attached to the dialog.
        dialog.cancel();
    }
}
