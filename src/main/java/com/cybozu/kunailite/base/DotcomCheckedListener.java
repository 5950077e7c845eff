/*
 * Shows the dotcom step-3 client-certificate area while the bound button is checked and hides it
 * when unchecked.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CompoundButton;

class DotcomCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final BaseConnectionStep3Dotcom dotcom;

  DotcomCheckedListener(BaseConnectionStep3Dotcom dotcom) {
    this.dotcom = dotcom;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      dotcom.clientCertArea.setVisibility(View.VISIBLE);
    } else {
      // GONE frees the area's layout space instead of leaving a blank gap.
      dotcom.clientCertArea.setVisibility(View.GONE);
    }
  }
}
