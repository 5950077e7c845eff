/*
 * Keeps the detail fragment's attachment list in step with two broadcasts. When files are
 * auto-deleted, each attachment whose display name is in the deleted set for the Message app is
 * reset to DEFAULT and reported to the attachment manager, and then the list is redrawn. When a
 * download finishes, the state arrives as an ordinal, is turned back into a DownloadState, and is
 * applied by type name.
 */
package com.cybozu.kunailite.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.app.AppType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class FileRemovedReceiver extends BroadcastReceiver {
  final MessageDetailFragment fragment;

  FileRemovedReceiver(MessageDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved")) {
      // The extra maps an app id to the display names removed for that app.
      @SuppressWarnings("unchecked") HashMap<Integer, HashSet<String>> map =
        (HashMap<Integer, HashSet<String>>)intent.getSerializableExtra("onResult");
      // There is nothing to reconcile when there are no attachments or no result map.
      if (KunaiCommonUtil.isCollectionEmpty(fragment.attachments) || map == null) return;

      // Names removed for other apps are ignored; if the Message app has no entry, filter is null
      // and no item changes, though the list is still redrawn.
      HashSet<String> filter = map.get(AppType.Message.getId());
      for (ExternalFileItem item : (List<ExternalFileItem>) fragment.attachments) {
        if (filter != null && filter.contains(item.getDisplayName())) {
          item.setSettings(DownloadState.DEFAULT);
          fragment.attachmentManager.onDownloadFinished(fragment, item);
        }
      }

      // Redrawing needs an attached activity.
      if (fragment.getActivity() != null) fragment.showAttachments();
    } else if (intent.getAction().equals("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished")) {
      int feature = intent.getIntExtra("feature", -1);
      FileItem target = (FileItem)intent.getSerializableExtra("target");
      int type = intent.getIntExtra("type", -1);

      // The type extra is a DownloadState ordinal; -1, the default when the extra is missing, and
      // any value past the last constant are dropped before values() is indexed.
      if ((type < 0) || (type >= DownloadState.values().length)) return;

      DownloadState targetType = DownloadState.values()[type];
      // Only downloads for the Message feature update this fragment.
      if ((feature == AppType.Message.getId()) && (fragment.getActivity() != null)) {
        fragment.updateAttachmentState(target.getTypeName(), targetType);
      }
    }
  }
}
