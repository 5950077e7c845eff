/*
 * Dismisses the dialog on a button click, whichever button was pressed.
 */
package com.cybozu.kunailite.base;

import android.content.DialogInterface;

class RemoteDialogDismissListener implements DialogInterface.OnClickListener {

  RemoteDialogDismissListener(BaseConnectionStep3Remote remote) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
