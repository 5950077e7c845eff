/*
 * Dismiss handler for a remote notice dialog. It acts only if the do-not-show-again box is ticked
 * when the dialog closes.
 */
package com.cybozu.kunailite.remoteconfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.core.app.h;

final class NoticeDismissListener implements DialogInterface.OnDismissListener {

    final CheckBox checkBox;
    final int noticeIndex;
    final int noticeVersion;
    final Activity activity;

    NoticeDismissListener(CheckBox checkBox, int noticeIndex, int noticeVersion, Activity activity) {
        this.checkBox = checkBox;
        this.noticeIndex = noticeIndex;
        this.noticeVersion = noticeVersion;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (checkBox.isChecked()) {
            // Same key that showRemoteNotices reads from kunai_system_setting as the local
            // version; for example, index 2 gives notice_2_version.
            String key = "notice_" + noticeIndex + "_version";
            h.b("kunai_system_setting", key, noticeVersion, activity);
        }
    }
}
