/*
 * Keeps a mail detail screen's attachment list in step with two file broadcasts. When the auto
 * delete service reports removed files, each attachment whose display name is in the mail app's
 * set is reset to DownloadState.DEFAULT and the list is refreshed. When a download finishes, the
 * integer state is mapped to a DownloadState and the file's type name is passed to the fragment.
 * It reads and writes the fragment's attachments list directly and skips UI updates when the
 * fragment has no activity.
 */
package com.cybozu.kunailite.mail;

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

class AttachmentBroadcastReceiver extends BroadcastReceiver {

	final MailDetailFragment fragment;

	AttachmentBroadcastReceiver(MailDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// sent when the auto delete service has removed files
		if (action.equals("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved")) {
			// The extra maps an app id to a set of removed file names; only the set stored under
			// the mail app id is used below.
			HashMap<Integer, HashSet<String>> result = (HashMap<Integer, HashSet<String>>) intent
					.getSerializableExtra("onResult");
			if (KunaiCommonUtil.isCollectionEmpty(fragment.attachments)
					|| result == null) {
				return;
			}
			// This may be null when no mail files were removed; the loop then changes nothing, but
			// the list is still refreshed below.
			HashSet<String> mailResult = result.get(AppType.Mail.getId());
			int sizeOfAttachments = fragment.attachments.size();
			for (int i = 0; i < sizeOfAttachments; i++) {
				// Every attachment is cast to ExternalFileItem, so the list must hold only that
				// type.
				ExternalFileItem currentItem = (ExternalFileItem) fragment.attachments.get(i);
				String fileName = currentItem.getDisplayName();
				if (mailResult != null && mailResult.contains(fileName)) {
					currentItem.setSettings(DownloadState.DEFAULT);
				}
			}
			// The list is refreshed only when getActivity() is non-null.
			if (fragment.getActivity() != null) {
				fragment.refreshAttachments();
			}
		} else if (action.equals("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished")) {
			int apps = intent.getIntExtra("feature", -1);
			FileItem downloadFile = (FileItem) intent
					.getSerializableExtra("target");
			int status = intent.getIntExtra("type", -1);
			// This rejects a missing state (the -1 default) or any ordinal past the end of the
			// enum, before values()[status] could throw ArrayIndexOutOfBoundsException.
			if (status < 0 || status >= DownloadState.values().length) {
				return;
			}
			DownloadState resultDownload = DownloadState.values()[status];
			// Downloads for other apps are ignored, and downloadFile is only dereferenced inside
			// this branch.
			if (apps == AppType.Mail.getId() && fragment.getActivity() != null) {
				fragment.updateAttachmentState(
						downloadFile.getTypeName(), resultDownload);
			}
		}
	}
}
