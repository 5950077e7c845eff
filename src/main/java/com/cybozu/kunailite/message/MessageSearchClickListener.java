/*
 * Handles the message list's search control: it records a MessageListSearch usage event, then
 * starts MessageSearchActivity from the list fragment's activity.
 */
package com.cybozu.kunailite.message;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.prefs.MessageListUsageLogger;

class MessageSearchClickListener implements View.OnClickListener {

    final MessageListFragment fragment;

    MessageSearchClickListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MessageListUsageLogger.getInstance().record("MessageListSearch", "", this.fragment.getActivity());
        Intent i = new Intent(this.fragment.getActivity(), MessageSearchActivity.class);
        this.fragment.getActivity().startActivity(i);
    }
}
