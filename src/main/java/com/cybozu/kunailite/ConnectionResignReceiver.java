/*
 * Receives the action broadcast registered in KunaiInitActivity.onCreate. Only while the activity
 * reports a first launch, it records a ConnectionSettingResignAtStep4 usage entry with an empty
 * value, using the application context.
 */
package com.cybozu.kunailite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class ConnectionResignReceiver extends BroadcastReceiver {

  final KunaiInitActivity activity;

  ConnectionResignReceiver(KunaiInitActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if(activity.isFirstLaunch()){
      ConnectionSettingUsageLogger.getInstance().record("ConnectionSettingResignAtStep4", "", activity.getApplicationContext());
    }
  }
}
