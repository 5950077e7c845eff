/*
 * Handles a choice in a list dialog by opening the detail fragment's edit screen with a request
 * code for composing or reusing, then dismissing the dialog.
 */
package com.cybozu.kunailite.message;

import android.content.DialogInterface;

import com.cybozu.kunailite.message.type.EditMode;

class ComposeOrReuseListener implements DialogInterface.OnClickListener {

    final MessageDetailFragment fragment;


    ComposeOrReuseListener(final MessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        EditMode editMode;
        int requestCode;

        // Row 0 gives request code 3; every other which value, including negative button codes,
        // gives 2.
        if (which == 0) {
            editMode = EditMode.COMPOSE;
            requestCode = 3;
        } else {
            editMode = EditMode.REUSE;
            requestCode = 2;
        }

        // START Actvity
        fragment.openEditActivity(requestCode);
        dialog.dismiss();
    }
}
