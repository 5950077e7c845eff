/*
 * Ties an activity to the easy-connection finish broadcast. register creates an EasyFinishReceiver
 * for the activity and registers it with the local broadcast manager, filtered on
 * BaseConnectionEasy's class name. unregister removes that receiver again.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class EasyReceiverRegistrar {

  private LocalBroadcastManager localBroadcastManager;
  private BroadcastReceiver receiver;

  EasyReceiverRegistrar(BaseEula baseEula, BaseEulaMarker tag) {

  }

  public void register(Activity activity) {
    if (activity != null) {
      this.receiver = new EasyFinishReceiver(this, activity);
      this.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
      this.localBroadcastManager.registerReceiver(this.receiver,
        new IntentFilter(BaseConnectionEasy.class.getName()));
    }
  }

  public void unregister() {
    // Both checks make unregister a no-op when register was never called or was given a null
    // activity.
    if (this.localBroadcastManager != null) {
      if (this.receiver != null) {
        this.localBroadcastManager.unregisterReceiver(this.receiver);
      }
    }
  }
}
