/*
 * Changes an expired password against the server and, on success, stores the new one and restarts
 * syncing. onPreExecute shows a loading dialog and copies the three text fields. doInBackground
 * loads the connection config, logs in with the copied values, and writes the new password to
 * preferences and SettingsCache. onPostExecute dismisses the dialog, then finishes the activity
 * when the result is null or shows the error dialog otherwise.
 */
package com.cybozu.kunailite.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.fcm.FcmRegistrar;
import com.cybozu.kunailite.http.ConnectionConfig;
import com.cybozu.kunailite.http.LoginClient;

class PasswordExpireTask extends AsyncTask {

  final PasswordExpireActivity activity;

  /**
   * These are copied in onPreExecute because views may only be read on the UI thread, and
   * doInBackground runs on a worker thread.
   */
  private String idText;
    private String passwordText, newPasswordText;

    private ProgressDialog progressDialog;

  PasswordExpireTask(PasswordExpireActivity activity, EmptyPlaceholder tag) {
    super();
    this.activity = activity;
  }

  @Override
  protected Object doInBackground(Object[] aparams) {
    KunaiException result = null;
    {
      ConnectionConfig config = new ConnectionConfig();
      config.load(this.activity, this.activity.saveToTemp);
      {
        String id = androidx.core.app.h.b((Object) this.idText);
        config.setPassword(id);
      }
      {
        String pwd = androidx.core.app.h.b((Object) this.passwordText);
        config.setNewPassword(pwd);
      }
      {
        String npwd = androidx.core.app.h.b((Object) this.newPasswordText);
        config.setRetypePassword(npwd);
      }
      try {
        // The client certificate is set up for SSL only when the config enables it, and this
        // happens before login opens a connection.
        if (config.isClientCertEnabled()) {
          config.initSsl(this.activity);
        }
        // A false return skips every update and is reported as an error, so the screen stays open.
        if (LoginClient.login(config)) {
          // The preference file for the new password follows saveToTemp: kunai_login_info when
          // false, kunai_login_info_temp when true.
          if (!this.activity.saveToTemp) {
            androidx.core.app.h.c("kunai_login_info",
              "password", config.getNewPassword(), this.activity);
          } else {
            androidx.core.app.h.c(
              "kunai_login_info_temp",
              "password", config.getNewPassword(), this.activity);
          }
          // The in-memory cache is updated as well, so readers of SettingsCache see the new
          // password without reloading the preferences.
          SettingsCache.settings.put("password", config.getNewPassword());
          androidx.core.app.h.b("kunai_login_info",
            "password_expire", false, this.activity);
          // 同期すぐにするようにする
          androidx.core.app.h.a(
            "kunai_preferences", "syncTimeBase", 0L, this.activity
              .getApplicationContext());
          // 強制的にダウンロードを開始する
          DownloadQueue.getInstance().running = false;
          DownloadQueue.getInstance().stopped = false;
          FcmRegistrar.register(this.activity);
        } else {
          result = new KunaiException(new Exception("Login failed"));
        }
      } catch (KunaiException e) {
        result = e;
      } catch (Exception e) {
        // Other exceptions are wrapped, so onPostExecute always receives either null or a
        // KunaiException.
        result = new KunaiException(e);
      }
    }
    return result;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    // The dialog is also dismissed here because onPostExecute is not called for a cancelled task.
    KunaiCommonUtil.dismissDialog(this.progressDialog);
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    KunaiCommonUtil.dismissDialog(this.progressDialog);
    // Null means the login and every update after it succeeded.
    if (result == null) {
      this.activity.finish();
    } else {
      ((KunaiException) result).buildDialog(this.activity).show();
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    this.progressDialog = KunaiCommonUtil.showLoadingDialog(this.activity);
    this.idText = this.activity.loginPassword.getText().toString();
    this.passwordText = this.activity.newPassword.getText().toString();
    this.newPasswordText = this.activity.confirmPassword.getText().toString();
  }
}
