/*
 * Keeps a workflow detail fragment's attachments in step with two broadcasts: files removed by an
 * automatic delete service, and downloads that have finished. Each removed file is reset to
 * DownloadState.DEFAULT and reported to the fragment's attachment list, and then the items are
 * re-rendered. A finished download updates one attachment's state, found by its type name.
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
import com.cybozu.kunailite.workflow.model.PetitionFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

class FileEventReceiver extends BroadcastReceiver {

    final WorkflowDetailFragment fragment;
    FileEventReceiver(WorkflowDetailFragment workflowDetailFragment) {
        this.fragment = workflowDetailFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved")){
            HashMap<String,HashSet<String>> onResult = (HashMap<String, HashSet<String>>) intent
                    .getSerializableExtra("onResult");
            // Nothing happens when the fragment has no attachments or the extra is missing.
            // onResult maps ids to sets of removed file paths, and only the Workflow entry is
            // used.
            if (KunaiCommonUtil.isCollectionEmpty(fragment.attachments) == false && onResult != null) {
                HashSet<String> removedFilePaths = onResult.get(AppType.Workflow.getId());
                Iterator<PetitionFile> iterator = fragment.attachments.iterator();
                while (iterator.hasNext()) {
                    ExternalFileItem item = iterator.next();
                    // An attachment is reset only if its exact file path is in the removed set.
                    if (removedFilePaths != null && removedFilePaths.contains(item.getFilePath())) {
                        item.setSettings(DownloadState.DEFAULT);
                        fragment.attachmentList.onDownloadFinished(fragment , item);
                    }
                }
                // The full refresh is skipped when getActivity() returns null.
                if (fragment.getActivity() != null) {
                    fragment.renderItems(fragment.getLayoutInflater());
                }
            }
        }
        else if(intent.getAction().equals("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished")){
            int feature = intent.getIntExtra("feature",-1);
            FileItem attachment = (FileItem) intent.getSerializableExtra("target");
            int state = intent.getIntExtra("type",-1);
            // A missing type extra reads as -1 and is dropped, as is any index past the end of the
            // enum. For example, type 1 maps to DownloadState.values()[1].
            if (state < 0 || state >= DownloadState.values().length) {
                return;
            }
            else {
                DownloadState fileAttch = DownloadState.values()[state];
                // Updates go only to Workflow downloads, and only while the fragment is attached.
                if (feature == AppType.Workflow.getId() && fragment.getActivity() != null) {
                    fragment.updateAttachmentState(attachment.getTypeName(), fileAttch);
                }
            }
        }
    }
}
