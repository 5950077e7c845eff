/*
 * Records a usage event for the reuse button, then shows a list dialog of reuse choices. Choosing
 * an entry is handled by ComposeOrReuseListener, and the cancel button is wired to
 * MessageNoopDialogListener.
 */
package com.cybozu.kunailite.message;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;

class ReuseClickListener implements View.OnClickListener {
  ReuseClickListener(MessageDetailFragment messageDetailFragment) {
    fragment = messageDetailFragment;
  }

  final MessageDetailFragment fragment;

  @Override
  public void onClick(View v) {
    MessageDetailUsageLogger.getInstance().record("MessageDetailReuse",
                                               "",
                                               fragment.getActivity() );

    // Entries come from the message_detail_reuse array, and the item listener receives the index
    // of the tapped entry.
    new AlertDialog.Builder(fragment.getActivity())
      .setIcon(R.drawable.common_dialog_items)
      .setTitle(R.string.ms_message_reuse)
      .setItems(R.array.message_detail_reuse, new ComposeOrReuseListener(fragment))
      .setNegativeButton(R.string.cancel, new MessageNoopDialogListener(fragment)).create().show();
  }
}
