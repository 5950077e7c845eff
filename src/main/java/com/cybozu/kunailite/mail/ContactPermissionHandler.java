/*
 * Permission callback that opens the system contact picker for the mail editor once every
 * requested permission is granted.
 */
package com.cybozu.kunailite.mail;

import android.content.Intent;
import android.provider.ContactsContract;

import com.cybozu.kunailite.util.permissons.PermissionCallback;

/**
 * 権限が許可された際に連絡先選択画面を起動する。
 */
class ContactPermissionHandler extends PermissionCallback {

    final MailEditFragment editFragment;

    ContactPermissionHandler(MailEditFragment fragment) {
        super();
        editFragment = fragment;
    }

    @Override
    public void onAllGranted() {
        Intent contractIntent = new Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        // Started from the fragment with request code 1, so the picked contact is delivered back
        // to that fragment under this code.
        editFragment.startActivityForResult(contractIntent, 1);
    }
}
