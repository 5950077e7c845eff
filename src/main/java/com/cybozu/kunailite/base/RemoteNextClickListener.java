/*
 * Forwards a click on the remote step-3 screen to its storage-permission request, and does nothing
 * else.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class RemoteNextClickListener implements View.OnClickListener {
  final BaseConnectionStep3Remote remote;

  RemoteNextClickListener(BaseConnectionStep3Remote remote) {
    this.remote = remote;
  }

  @Override
  public void onClick(View v) {
    remote.requestStoragePermission();
  }
}
