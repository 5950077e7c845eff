/*
 * Handles the attach button in the mail editor by recording a usage event and showing a file
 * chooser.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.prefs.MailEditUsageLogger;
import com.cybozu.kunailite.launcher.FileChooser;

/**
 * 添付ボタン用クリックリスナ。
 */
class AttachClickListener implements View.OnClickListener {

    final MailEditFragment editFragment;

    AttachClickListener(MailEditFragment fragment) {
        super();
        editFragment = fragment;
    }

    public void onClick(View v) {
        // アクセス解析.start
        MailEditUsageLogger.getInstance().record("MailEditAddAttachCell",
                "", editFragment.getActivity());
        // アクセス解析.end
        editFragment.attachmentPicker = new FileChooser();
        // A new FileChooser is stored on the fragment before it is shown, so the fragment keeps
        // the picker it displayed; the fragment is passed as its host.
        editFragment.attachmentPicker.showFileChooser(editFragment);
    }
}
