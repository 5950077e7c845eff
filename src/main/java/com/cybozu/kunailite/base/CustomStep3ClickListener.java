/*
 * Toggles the custom step-3 options panel, using the screen's expanded flag to choose between the
 * static collapse and the instance expand.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class CustomStep3ClickListener implements View.OnClickListener {

  final BaseConnectionStep3Custom step3;

  CustomStep3ClickListener(BaseConnectionStep3Custom step3) {
    this.step3 = step3;
  }

  @Override
  public void onClick(View v) {
    if (step3.expanded) {
      BaseConnectionStep3Custom.collapseOptions(step3);
    } else {
      step3.expandOptions();
    }
  }
}
