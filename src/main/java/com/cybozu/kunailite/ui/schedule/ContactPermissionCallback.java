package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.util.permissons.PermissionCallback;

/**
 * Runs once contact permissions are granted and shows the menu for the address captured when the row was tapped.
 */
class ContactPermissionCallback extends PermissionCallback {
    final ContactPermissionClickListener owner;
    final MailAddress contact;

    ContactPermissionCallback(ContactPermissionClickListener owner, MailAddress contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onAllGranted() {
        MailAddressFragment.showAddressMenu(this.owner.owner, this.contact);
    }
}
