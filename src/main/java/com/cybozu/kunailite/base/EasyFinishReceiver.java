/*
 * Closes the given activity when a broadcast arrives whose action is BaseConnectionEasy's class
 * name. Null intents and other actions are ignored. EasyReceiverRegistrar creates and registers
 * it.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EasyFinishReceiver extends BroadcastReceiver {

  final Activity activity;

  EasyFinishReceiver(EasyReceiverRegistrar registrar, Activity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      if (BaseConnectionEasy.class.getName().equals(intent.getAction())) {
        activity.finish();
      }
    }

  }

}
