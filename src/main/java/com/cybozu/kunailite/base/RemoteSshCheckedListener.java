/*
 * Shows the remote step-3 serial area while the bound button is checked and hides it when
 * unchecked, using GONE so it takes no space.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CompoundButton;

class RemoteSshCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final BaseConnectionStep3Remote remote;

  RemoteSshCheckedListener(BaseConnectionStep3Remote remote) {
    this.remote = remote;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      remote.serialArea.setVisibility(View.VISIBLE);
    } else {
      remote.serialArea.setVisibility(View.GONE);
    }
  }
}
