/*
 * On every broadcast, whatever the intent holds, records a step-3 resign event with an empty value
 * through the usage logger, but only during the remote screen's first launch.
 */
package com.cybozu.kunailite.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class RemoteResignReceiver extends BroadcastReceiver {

  final BaseConnectionStep3Remote remote;

  RemoteResignReceiver(BaseConnectionStep3Remote remote) {
    super();
    this.remote = remote;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (remote.isFirstLaunch()) {
      ConnectionSettingUsageLogger.getInstance().record(
          "ConnectionSettingResignAtStep3", "",
          remote.getApplicationContext());
    }
  }
}
