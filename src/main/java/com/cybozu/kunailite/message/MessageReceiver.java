/*
 * Updates the attachment state of MessageFollowFragment from two broadcasts. When files are
 * removed, each attachment in pagedComments whose display name is in the Message app's removed set
 * is reset to DEFAULT and reported to attachmentLoader as finished. The list is then refreshed
 * while the fragment has an activity. When a download finishes, the result ordinal is decoded, and
 * targets for the Message feature are passed to setAttachmentStatus.
 */
package com.cybozu.kunailite.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/*
 * package
 */
class MessageReceiver extends BroadcastReceiver {
    final MessageFollowFragment fragment;

    MessageReceiver(MessageFollowFragment messagefollowfragmentRef) {
        super();
        fragment = messagefollowfragmentRef;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                "com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved")) {
            @SuppressWarnings("unchecked")
            HashMap<Integer, HashSet<String>> result = (HashMap<Integer, HashSet<String>>) intent
                    .getSerializableExtra("onResult");
            // Returns without doing anything when the fragment has no paged comments or the result
            // extra is absent.
            if (KunaiCommonUtil.isCollectionEmpty(fragment.pagedComments)
                    || result == null) {
                return;
            }
            // The map of removed names is keyed by app id, and only the Message app's set is read.
            // That set may be null, which the inner loop checks for each file.
            HashSet<String> messageAttachPathList = result.get(AppType.Message
                    .getId());
            for (MessageSummaryWrapper summariesWrapper : (List<MessageSummaryWrapper>) fragment.pagedComments) {
                List<ExternalFileItem> externalFileItems = summariesWrapper
                        .getFiles();
                if (KunaiCommonUtil.isCollectionEmpty(externalFileItems)) {
                    continue;
                }
                for (ExternalFileItem file : externalFileItems) {
                    if (messageAttachPathList != null
                            && messageAttachPathList.contains(file.getDisplayName())) {
                        file.setSettings(DownloadState.DEFAULT);
                        fragment.attachmentLoader.onDownloadFinished(fragment, file);
                    }
                }
            }
            // The list is refreshed only while getActivity() returns non-null.
            if (fragment.getActivity() != null) {
                fragment.refreshList();
            }
        } else if (intent
                .getAction()
                .equals("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished")) {
            int feature = intent.getIntExtra("feature",
                    -1);
            FileItem addTarget = (FileItem) intent
                    .getSerializableExtra("target");
            int downloadResultInt = intent.getIntExtra(
                    "type", -1);
            // The "type" extra is a DownloadState ordinal, and a missing extra defaults to -1.
            // Only 0 to values().length - 1 get past this check, so the values() lookup below
            // cannot go out of bounds.
            if (downloadResultInt < 0
                    || downloadResultInt >= DownloadState.values().length) {
                return;
            }
            DownloadState downloadResult = DownloadState.values()[downloadResultInt];
            // The status is set only for the Message feature, only while the fragment has an
            // activity, and only for an ExternalFileItem target. The instanceof check also rejects
            // a null target.
            if (feature == AppType.Message.getId()
                    && fragment.getActivity() != null
                    && addTarget instanceof ExternalFileItem) {
                MessageFollowFragment.setAttachmentStatus(fragment,
                        (ExternalFileItem) addTarget, downloadResult);
            }
        }

    }
}
