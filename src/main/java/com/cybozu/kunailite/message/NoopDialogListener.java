/*
 * Dialog button listener that ignores its fragment argument and does nothing on click.
 */
package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
  NoopDialogListener(MessageSearchFragment fragment) {

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
