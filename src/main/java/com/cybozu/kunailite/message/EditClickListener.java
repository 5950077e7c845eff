/*
 * Records a usage event for the edit button, then opens the edit activity in modify mode.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.message.type.EditMode;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;

class EditClickListener implements View.OnClickListener {
  EditClickListener(MessageDetailFragment messageDetailFragment) {
    fragment = messageDetailFragment;
  }

  final MessageDetailFragment fragment;

  @Override
  public void onClick(View v) {
    MessageDetailUsageLogger.getInstance().record(
      "MessageDetailEdit",
      "",
      fragment.getActivity() );

    // The mode is passed as an int, the ordinal of EditMode.MODIFY, so reordering that enum
    // changes the value sent.
    fragment.openEditActivity(EditMode.MODIFY.ordinal());
  }
}
