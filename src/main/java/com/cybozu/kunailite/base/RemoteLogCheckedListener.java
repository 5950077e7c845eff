/*
 * Shows the remote step-3 client-certificate layout while the bound button is checked, and hides
 * it when unchecked.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CompoundButton;

class RemoteLogCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final BaseConnectionStep3Remote remote;

  RemoteLogCheckedListener(BaseConnectionStep3Remote remote) {
    this.remote = remote;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      remote.clientCertLayout.setVisibility(View.VISIBLE);
    } else {
      // GONE frees the layout space instead of leaving a blank gap.
      remote.clientCertLayout.setVisibility(View.GONE);
    }
  }
}
