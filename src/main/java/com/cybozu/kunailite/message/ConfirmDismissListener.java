package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
  final MessageSearchFragment fragment;

  ConfirmDismissListener(MessageSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any button clears the current selection.
    fragment.clearSelection();
  }
}
