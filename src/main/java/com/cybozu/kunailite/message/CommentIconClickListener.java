/*
 * Records a usage event for the comment icon with an empty detail string, then opens the detail
 * fragment's follow view with the flag set to true.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;

class CommentIconClickListener implements View.OnClickListener {
  CommentIconClickListener(MessageDetailFragment messageDetailFragment) {
    fragment = messageDetailFragment;
  }

  final MessageDetailFragment fragment;

  @Override
  public void onClick(View v) {
    MessageDetailUsageLogger.getInstance().record(
      "MessageDetailCommentIcon",
      "",
      fragment.getActivity() );

    fragment.openFollowFragment(true);
  }
}
