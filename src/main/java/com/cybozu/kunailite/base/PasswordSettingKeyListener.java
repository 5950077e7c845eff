/*
 * Handles the back key on a dialog of the password-setting activity. It marks the download queue
 * stopped, cancels queued downloads and tasks, finishes the activity, then dismisses the dialog.
 */
package com.cybozu.kunailite.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.task.TaskQueue;

class PasswordSettingKeyListener implements DialogInterface.OnKeyListener {

  final PasswordSettingActivity activity;

  PasswordSettingKeyListener(PasswordSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      DownloadQueue.getInstance().stopped = true;
      DownloadQueue.getInstance().cancelAll();
      TaskQueue.getInstance().cancelAll();
      activity.finish();
      dialog.dismiss();
      return true;
    }
    // Returning false leaves every other key unconsumed for the dialog's default handling.
    return false;
  }
}
