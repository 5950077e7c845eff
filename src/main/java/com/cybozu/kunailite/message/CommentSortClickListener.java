/*
 * Each click logs a usage record and flips the fragment's sortDescending flag. It then re-sorts
 * the comments in the new order and runs the fragment's loaded-comments handler. The flip must
 * come before the sort, and the sort before the handler.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;

/*
 * package
 */
class CommentSortClickListener implements View.OnClickListener {
    final MessageFollowFragment fragment;

    CommentSortClickListener(MessageFollowFragment messagefollowfragmentRef) {
        fragment = messagefollowfragmentRef;
    }

    @Override
    public void onClick(View view) {
        MessageDetailUsageLogger.getInstance().record(
                "MessageDetailCommentSortChange", "",
                fragment.getActivity());
        fragment.sortDescending = !fragment.sortDescending;
        MessageFollowFragment.sortComments(fragment);
        MessageFollowFragment.onCommentsLoaded(fragment);
    }
}
