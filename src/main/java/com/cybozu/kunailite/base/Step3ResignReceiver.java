/*
 * Records a ConnectionSettingResignAtStep3 usage event with an empty value whenever a broadcast
 * arrives while the custom step 3 screen is on its first launch. At other times it does nothing,
 * and the intent itself is never inspected.
 */
package com.cybozu.kunailite.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class Step3ResignReceiver extends BroadcastReceiver {

  final BaseConnectionStep3Custom custom;

  Step3ResignReceiver(BaseConnectionStep3Custom custom) {
    super();
    this.custom = custom;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (this.custom.isFirstLaunch()) {
      ConnectionSettingUsageLogger.getInstance().record(
        "ConnectionSettingResignAtStep3", "", this.custom.getApplicationContext());
    }
  }
}
