/*
 * When onStart is called, ends the pull-to-refresh indicator by calling refreshComplete on the
 * owner's pullRefreshLayout.
 */
package com.cybozu.kunailite.message;

import com.cybozu.kunailite.common.async.StartListener;

class RefreshCallback implements StartListener {
    final MessageListFragment owner;

    RefreshCallback(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.pullRefreshLayout.refreshComplete();
    }
}
