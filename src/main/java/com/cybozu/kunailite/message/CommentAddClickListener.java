/*
 * Handles a click on the view it is attached to by logging a usage record, re-laying out the
 * fragment's items, and then replacing the content of the comments container with the fragment's
 * attachMenu through a child-fragment transaction.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;

/*
 * package
 */
class CommentAddClickListener implements View.OnClickListener {
    final MessageFollowFragment fragment;

    CommentAddClickListener(MessageFollowFragment messagefollowfragmentRef) {
        fragment = messagefollowfragmentRef;
    }

    @Override
    public void onClick(View view) {
        MessageDetailUsageLogger.getInstance().record(
                "MessageDetailAddComment",
                "", fragment.getActivity());
        // commit() schedules the replace instead of running it immediately, so the layout change
        // from layoutItems is made before attachMenu is shown.
        fragment.layoutItems();
        androidx.fragment.app.FragmentTransaction fragmenttransaction = fragment.getChildFragmentManager().beginTransaction();
        fragmenttransaction.replace(R.id.comments,
                fragment.attachMenu);
        fragmenttransaction.commit();
    }
}
