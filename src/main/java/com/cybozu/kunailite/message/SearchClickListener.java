/*
 * Starts a search in MessageSearchFragment when the bound view is clicked. The fragment is set
 * once at construction and is used on every click to supply the activity for logging and to run
 * startSearch.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageListUsageLogger;

/*
 * package
 */
class SearchClickListener implements View.OnClickListener {
    final MessageSearchFragment fragment;

    SearchClickListener(MessageSearchFragment messagesearchfragmentRef) {
        super();
        fragment = messagesearchfragmentRef;
    }

    /**
     * Logs under the list logger, then hands off to MessageSearchFragment.startSearch.
     */
    @Override
    public void onClick(View view) {
        MessageListUsageLogger.getInstance().record("MessageListExecuteSearch",
                "", fragment.getActivity());
        fragment.startSearch();
    }
}
