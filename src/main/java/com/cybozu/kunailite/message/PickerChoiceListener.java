package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class PickerChoiceListener implements DialogInterface.OnClickListener {
  final MessageSearchFragment fragment;

  PickerChoiceListener(MessageSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the index of the chosen entry; it is stored before updatePeriodText, which reads it.
    fragment.selectedPeriod = which;
    fragment.updatePeriodText();

    dialog.dismiss();
  }
}
