/*
 * Forwards a click on the dotcom step-3 screen to its storage-permission request, and does nothing
 * else.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class DotcomNextClickListener implements View.OnClickListener {

  final BaseConnectionStep3Dotcom dotcom;

  DotcomNextClickListener(BaseConnectionStep3Dotcom dotcom) {
    this.dotcom = dotcom;
  }

  @Override
  public void onClick(View v) {
    dotcom.requestStoragePermission();
  }

}
