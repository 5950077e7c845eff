/*
 * Handles a click on the sync confirmation dialog: turns address sync on, saves the setting, adds
 * the held MailAddress through MailAddressFragment.addContact and closes the dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.mail.model.MailAddress;

class SyncConfirmListener implements DialogInterface.OnClickListener {
    final MailAddressFragment owner;
    final MailAddress ma;


    SyncConfirmListener(MailAddressFragment owner, MailAddress ma) {
        this.owner = owner;
        this.ma = ma;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncSettings settings = SyncSettings.getInstance(owner.getActivity());
        //ダイアログで同期設定を許諾された場合、同期フラグをTrueにする。
        settings.setSyncAddress(true);
        settings.save(owner.getActivity());
        MailAddressFragment.addContact(this.owner,this.ma);
        dialog.dismiss();
    }
}
