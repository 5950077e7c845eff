/*
 * On a click, records a usage event and then turns syncing off on the owning MessageListFragment
 * by calling setSyncEnabled(false).
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageListUsageLogger;

class FolderNotSyncListener implements View.OnClickListener {
    final MessageListFragment owner;

    FolderNotSyncListener(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageListUsageLogger.getInstance()
            .record("MessageListFolderNotSync", "", owner.getActivity());
        owner.setSyncEnabled(false);
    }
}
