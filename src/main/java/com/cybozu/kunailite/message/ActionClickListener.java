package com.cybozu.kunailite.message;

import android.view.View;

/**
 * Forwards every click to MessageListFragment.clickActionItem, whichever view was clicked.
 */
class ActionClickListener implements View.OnClickListener {
    final MessageListFragment owner;
    ActionClickListener (MessageListFragment owner) { this.owner = owner; }
    @Override
    public void onClick(final View view) {
        MessageListFragment.clickActionItem(owner);
    }
}
