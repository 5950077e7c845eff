/*
 * Each click logs a usage record, switches the fragment's data mode between realtime and cached,
 * and reloads the comments with the new mode.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.common.constant.DataMode;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;

/*
 * package
 */
class RealtimeToggleClickListener implements View.OnClickListener {
    final MessageFollowFragment fragment;

    RealtimeToggleClickListener( MessageFollowFragment messagefollowfragmentRef) {
        fragment = messagefollowfragmentRef;
    }

    @Override
    public void onClick(View view) {
        MessageDetailUsageLogger.getInstance().record(
                "MessageDetailRealtimeComments", "",
                fragment.getActivity());
        // Only REALTIME switches to CACHE. Any other mode becomes REALTIME.
        fragment.dataMode = fragment.dataMode == DataMode.REALTIME ? DataMode.CACHE
                : DataMode.REALTIME;
        fragment.loadComments();
    }
}
