/*
 * Shows the custom step-3 client-certificate area while the bound button is checked and hides it
 * when unchecked.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CompoundButton;

class CustomCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final BaseConnectionStep3Custom step3;

  CustomCheckedListener(BaseConnectionStep3Custom step3) {
    this.step3 = step3;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      step3.clientCertArea.setVisibility(View.VISIBLE);
    } else {
      // GONE frees the area's layout space instead of leaving a blank gap.
      step3.clientCertArea.setVisibility(View.GONE);
    }
  }
}
