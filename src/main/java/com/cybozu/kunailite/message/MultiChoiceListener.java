/*
 * Copies each tick in the search fragment's multi-choice dialog into selectedItems.
 */
package com.cybozu.kunailite.message;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
  final MessageSearchFragment fragment;

  MultiChoiceListener(MessageSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    // which indexes the dialog items, so selectedItems needs one slot per item.
    fragment.selectedItems[which] = isChecked;
  }
}
