/*
 * Dialog button listener that takes no action on click; the fragment passed to it is not stored.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

/**
 * The dismiss dialog listener.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
  DismissDialogListener(FreeTimeSearchFragment fragment) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // do nothing.
  }
}
