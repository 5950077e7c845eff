/*
 * Handles the buttons of the password-setting dialog. The positive button encrypts the typed
 * password, stores it under password in kunai_login_info and updates SettingsCache. It also passes
 * syncTimeBase 0 and password_error false to h helpers and lets downloads run again. Any other
 * button stops downloads and cancels the queued download and sync tasks. Either way the activity
 * finishes.
 */
package com.cybozu.kunailite.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.task.TaskQueue;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.crypto.CryptoUtil;

class PasswordSettingDialogListener implements DialogInterface.OnClickListener {

  final PasswordSettingActivity activity;
  final EditText passwordField;

  PasswordSettingDialogListener(PasswordSettingActivity activity, EditText passwordField) {
    this.activity = activity;
    this.passwordField = passwordField;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Every button other than the positive one, including the negative one, takes the stop branch.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      ScheduleItem appInfo = KunaiCommonUtil.loadUserSettings(this.activity);
      // The typed text is set as the owner name, and that owner name is what gets encrypted below.
      appInfo.setOwnerName(this.passwordField.getText().toString());
      SharedPreferences.Editor editor =
        this.activity.getSharedPreferences("kunai_login_info",
          Context.MODE_PRIVATE).edit();
      editor.putString("password",
        CryptoUtil.encrypt(this.activity, appInfo.getOwnerName()));
      // commit writes synchronously, so the encrypted password is stored before the activity
      // finishes.
      editor.commit();
      SettingsCache.settings.put("password",
        androidx.core.app.h.b((Object) this.passwordField.getText().toString()));
      androidx.core.app.h.a(
        "kunai_preferences", "syncTimeBase", 0L, this.activity);
      // 強制的にダウンロードを開始する
      DownloadQueue.getInstance().running = false;
      DownloadQueue.getInstance().stopped = false;
      androidx.core.app.h.b("kunai_login_info",
        "password_error", false, this.activity);
    } else {
      // ダウンロードを停止す.
      DownloadQueue.getInstance().stopped = true;
      DownloadQueue.getInstance().cancelAll();
      // 同期も停止する。
      TaskQueue.getInstance().cancelAll();
    }
    this.activity.finish();
  }
}
