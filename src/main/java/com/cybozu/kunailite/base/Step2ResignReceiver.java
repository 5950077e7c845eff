/*
 * Records a ConnectionSettingResignAtStep2 usage event with an empty value whenever a broadcast
 * arrives during the first launch. On later launches it does nothing, and the intent itself is
 * never inspected.
 */
package com.cybozu.kunailite.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class Step2ResignReceiver extends BroadcastReceiver {

  final BaseConnectionStep2 step;

  Step2ResignReceiver(BaseConnectionStep2 step) {
    super();
    this.step = step;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (step.isFirstLaunch()) {
      ConnectionSettingUsageLogger.getInstance().record(
        "ConnectionSettingResignAtStep2", "", step.getApplicationContext());
    }
  }
}
