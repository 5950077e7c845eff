/*
 * Shows the basic-auth user and password areas of the dotcom step-3 screen when its basic-auth
 * checkbox is checked on click, and hides them otherwise.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class DotcomToggleClickListener implements View.OnClickListener {

  final BaseConnectionStep3Dotcom dotcom;

  DotcomToggleClickListener(BaseConnectionStep3Dotcom dotcom) {
    this.dotcom = dotcom;
  }

  @Override
  public void onClick(View view) {
    if (dotcom.basicAuthCheckBox.isChecked()) {
      dotcom.basicAuthUserArea.setVisibility(View.VISIBLE);
      dotcom.basicAuthPwArea.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so hidden areas take no layout space.
      dotcom.basicAuthUserArea.setVisibility(View.GONE);
      dotcom.basicAuthPwArea.setVisibility(View.GONE);
    }
  }
}
