/*
 * On the positive button, pending download tasks cause a sync-later confirmation to be shown.
 * Otherwise it starts an AddressLoadTask. Every path except the pending-tasks one then dismisses
 * the dialog and finishes the activity.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.task.AddressLoadTask;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

final class SyncConfirmClickListener
    implements
    android.content.DialogInterface.OnClickListener {

  final AddressSettingFragment owner;

  SyncConfirmClickListener(AddressSettingFragment address_setting_activity,
      CheckBoxPermissionCallback checkboxpermissioncallback) {
    owner = address_setting_activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
      if (!DownloadQueue.getInstance().isTasksEmpty()) {
        KunaiCommonUtil.showConfirmDialog(owner.getActivity(),
            owner.getString(R.string.sync_later),
            owner.getString(R.string.confirm), new DismissFinishClickListener(owner, null));
        // Returning here skips the dismiss and finish below. The confirmation's
        // DismissFinishClickListener finishes the activity when its button is pressed.
        return;
      }
      new AddressLoadTask(owner.getActivity()).execute();
    }
    dialog.dismiss();
    owner.getActivity().finish();
  }
}
