/*
 * Toggles the dotcom step-3 options panel. If the screen's expanded flag is set, it calls the
 * static collapse; otherwise it calls the instance expand.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class DotcomAdvancedClickListener implements View.OnClickListener {

  final BaseConnectionStep3Dotcom dotcom;

  DotcomAdvancedClickListener(BaseConnectionStep3Dotcom dotcom) {
    this.dotcom = dotcom;
  }

  @Override
  public void onClick(View v) {
    if (dotcom.expanded) {
      BaseConnectionStep3Dotcom.collapseOptions(dotcom);
    } else {
      dotcom.expandOptions();
    }
  }
}
