/*
 * View click handler that dismisses the dialog of the folder dialog fragment it was built with.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FolderDialogFragment outer;

    DismissClickListener(FolderDialogFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        this.outer.getDialog().dismiss();
    }
}
