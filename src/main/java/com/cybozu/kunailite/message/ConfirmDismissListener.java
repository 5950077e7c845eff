package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
  final MessageSearchFragment fragment;

  ConfirmDismissListener(MessageSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The button shows the chosen items in the items text.
    fragment.updateItemsText();
  }
}
