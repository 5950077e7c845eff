/*
 * Confirm handler of the move dialog: it starts a MoveMailsTask only when a target folder has been
 * chosen; otherwise the tap does nothing.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

class MoveMailsClickListener implements View.OnClickListener {
    final FolderDialogFragment outer;

    MoveMailsClickListener(FolderDialogFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.outer.moveTarget != null) {
            new MoveMailsTask(this.outer, this.outer.getActivity()).execute();
        }
    }
}
