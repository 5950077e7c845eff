/*
 * On every broadcast, whatever the intent holds, records a step-3 resign event with an empty value
 * through the usage logger, but only during the dotcom screen's first launch.
 */
package com.cybozu.kunailite.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class DotcomResignReceiver extends BroadcastReceiver {

  final BaseConnectionStep3Dotcom dotcom;

  DotcomResignReceiver(BaseConnectionStep3Dotcom dotcom) {
    super();
    this.dotcom = dotcom;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (dotcom.isFirstLaunch()) {
      ConnectionSettingUsageLogger.getInstance().record(
          "ConnectionSettingResignAtStep3", "",
          dotcom.getApplicationContext());
    }
  }
}
