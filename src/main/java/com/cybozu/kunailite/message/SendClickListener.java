/*
 * Asks for confirmation before sending the message by showing a two-button dialog with send and no
 * buttons.
 */
package com.cybozu.kunailite.message;

import android.app.Dialog;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class SendClickListener implements View.OnClickListener {
  SendClickListener(MessageDetailFragment messageDetailFragment) {
    fragment = messageDetailFragment;
  }

  final MessageDetailFragment fragment;

  @Override
  public void onClick(View v) {
    // The fragment is passed as the final argument of buildTwoButtonDialog, and all four texts are
    // read from string resources through it.
    Dialog d = KunaiCommonUtil.buildTwoButtonDialog(fragment.getActivity(),
        fragment.getString(R.string.ms_confirm_title),
        fragment.getString(R.string.ms_send_confirm),
        fragment.getString(R.string.ms_message_send),
        fragment.getString(R.string.no),
        fragment);

    d.show();
  }
}
