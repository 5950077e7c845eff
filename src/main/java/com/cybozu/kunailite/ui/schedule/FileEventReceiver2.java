/*
 * Broadcast receiver that keeps a ScheduleDetailFragment's attachment states in step with two file
 * services. A removal broadcast resets each matching schedule attachment to DEFAULT, reports it to
 * the fragment's attachmentWatcher and, while the fragment has an activity, redraws the list. A
 * download-finished broadcast carries a feature id, the file and a state ordinal, which becomes a
 * DownloadState for the attachment with that file's type name.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class FileEventReceiver2 extends BroadcastReceiver {
    final ScheduleDetailFragment host;

    FileEventReceiver2(ScheduleDetailFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved")) {
            // Keys are app ids; values are display names of files removed for that app.
            HashMap<Integer, HashSet<String>> hashMap = (HashMap) intent.getSerializableExtra("onResult");
            if (!(this.host.eventDetail == null || KunaiCommonUtil.isCollectionEmpty(this.host.eventDetail.getExternalFiles()) || hashMap == null)) {
                for (ExternalFileItem externalFileItem : (List<ExternalFileItem>) this.host.eventDetail.getExternalFiles()) {
                    // Only names removed under the Schedule app id count; a file with the same
                    // name removed for another app is left alone.
                    HashSet<String> removed = hashMap.get(Integer.valueOf(AppType.Schedule.getId()));
                    if (removed != null && removed.contains(externalFileItem.getDisplayName())) {
                        externalFileItem.setSettings(DownloadState.DEFAULT);
                        this.host.attachmentWatcher.onDownloadFinished(this.host, externalFileItem);
                    }
                }
                // The attachment list is redrawn only while getActivity() returns non-null.
                if (this.host.getActivity() != null) {
                    this.host.onAttachmentsChanged();
                }
            }
        } else if (intent.getAction().equals("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished")) {
            int intExtra = intent.getIntExtra("feature", -1);
            FileItem fileItem = (FileItem) intent.getSerializableExtra("target");
            int intExtra2 = intent.getIntExtra("type", -1);
            // An ordinal out of range, including the -1 default when "type" is missing, drops the
            // broadcast; for example 2 maps to values()[2] only if DownloadState has at least
            // three constants.
            if (intExtra2 >= 0 && intExtra2 < DownloadState.values().length) {
                DownloadState downloadState = DownloadState.values()[intExtra2];
                if (intExtra == AppType.Schedule.getId() && this.host.getActivity() != null) {
                    ScheduleDetailFragment.changeAttachmentState(this.host, fileItem.getTypeName(), downloadState);
                }
            }
        }
    }
}
