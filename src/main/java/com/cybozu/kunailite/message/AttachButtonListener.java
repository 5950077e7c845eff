/*
 * Records a usage event whose key depends on whether the editor is in mode 1, then creates a new
 * FileChooser, keeps it on the fragment as filePicker and shows it for that fragment.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.launcher.FileChooser;
import com.cybozu.kunailite.prefs.MessageEditUsageLogger;

class AttachButtonListener implements View.OnClickListener {
    final MessageEditFragment owner;

    AttachButtonListener(MessageEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // mode 1: modify
        if (owner.mode == 1) {
            MessageEditUsageLogger.getInstance().record("MessageEditUpdateAttachCell", "", owner.getActivity());
        } else {
            MessageEditUsageLogger.getInstance().record("MessageEditSendAttachCell", "", owner.getActivity());
        }

        final FileChooser fc = new FileChooser();
        // Each click replaces any chooser already held in filePicker.
        owner.filePicker = fc;
        fc.showFileChooser(owner);
    }
}
