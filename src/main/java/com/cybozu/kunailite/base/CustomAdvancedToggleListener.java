/*
 * Shows the basic-auth user and password areas of the custom step-3 screen when its basic-auth
 * checkbox is checked on click, and hides them otherwise.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class CustomAdvancedToggleListener implements View.OnClickListener {

  final BaseConnectionStep3Custom step3;

  CustomAdvancedToggleListener(BaseConnectionStep3Custom step3) {
    this.step3 = step3;
  }

  @Override
  public void onClick(View view) {
    if (step3.basicAuthCheckBox.isChecked()) {
      step3.basicAuthUserArea.setVisibility(View.VISIBLE);
      step3.basicAuthPwArea.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so hidden areas take no layout space.
      step3.basicAuthUserArea.setVisibility(View.GONE);
      step3.basicAuthPwArea.setVisibility(View.GONE);
    }
  }
}
