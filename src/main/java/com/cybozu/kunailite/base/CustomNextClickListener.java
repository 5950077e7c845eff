/*
 * Forwards a click on the custom step-3 screen to its storage-permission request, and does nothing
 * else.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class CustomNextClickListener implements View.OnClickListener {

  final BaseConnectionStep3Custom step3;

  CustomNextClickListener(BaseConnectionStep3Custom step3) {
    this.step3 = step3;
  }

  @Override
  public void onClick(View v) {
    step3.requestStoragePermission();
  }
}
