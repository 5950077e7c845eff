/*
 * Receives the mobile-mode error broadcast that KunaiInitActivity registers in initViews and makes
 * its next button visible again, doing nothing if the button is still null.
 */
package com.cybozu.kunailite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class InitActivityReceiver extends BroadcastReceiver {

  final KunaiInitActivity activity;

  InitActivityReceiver(KunaiInitActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    if (activity.nextButton != null) {
      activity.nextButton.setVisibility(View.VISIBLE);
    }

  }
}
