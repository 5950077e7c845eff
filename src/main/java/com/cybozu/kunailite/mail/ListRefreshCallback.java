/*
 * Start listener for the mail list's pull-to-refresh; when the task starts, it marks the pull
 * refresh layout as complete.
 */
package com.cybozu.kunailite.mail;

import com.cybozu.kunailite.common.async.StartListener;

/**
 * プルダウン時のリスナ。
 */
class ListRefreshCallback implements StartListener {

    final MailListFragment listFragment;

    ListRefreshCallback(MailListFragment fragment) {
        super();
        listFragment = fragment;
    }

    public void onStart() {
        listFragment.pullRefreshLayout.refreshComplete();
    }
}
