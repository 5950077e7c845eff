/*
 * Routes a choice from the comment panel by its position. Position 0 opens a new file chooser for
 * an attachment, position 1 sends the label text as a comment, and any other position hides the
 * panel. Each branch first records a usage event against the owner's activity.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.launcher.FileChooser;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;
import com.cybozu.kunailite.ui.schedule.OnItemSelectedListener;

class CommentPanelItemListener implements OnItemSelectedListener {

    final MessageFollowFragment owner;

    CommentPanelItemListener(MessageFollowFragment f) {
        owner = f;
    }

    @Override
    public void onItemSelected(View view, int position, CharSequence label) {
        if (position == 0) {
            MessageDetailUsageLogger.getInstance().record("MessageDetailCommentAddAttach", "", owner.getActivity());
            // The new chooser is stored in owner.fileChooser, replacing any earlier one, before
            // showFileChooser is called with the owner.
            owner.fileChooser = new FileChooser();
            owner.fileChooser.showFileChooser(owner);
        } else if (position == 1) {
            MessageDetailUsageLogger.getInstance().record("MessageDetailExecuteAddComment", "", owner.getActivity());
            // label must not be null here, since toString is called on it.
            MessageFollowFragment.sendComment(owner, label.toString());
            owner.getItemSpacing();
        } else {
            MessageDetailUsageLogger.getInstance().record("MessageDetailCommentPanelHide", "", owner.getActivity());
            owner.getItemSpacing();
        }
    }
}
