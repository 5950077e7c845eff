/*
 * Flips the owner's sync history filter between FAIL and ALL on each click, then dismisses the
 * popup.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.common.bean.ResultFilter;

class ToggleFailStatusClickListener implements View.OnClickListener {
    ToggleFailStatusClickListener(SyncHistoryListFragment fragment) {
        this.owner = fragment;
    }

    final SyncHistoryListFragment owner;

    @Override
    public void onClick(View v) {
        // Any value other than FAIL, not only ALL, becomes FAIL.
        owner.filterType = owner.filterType == ResultFilter.FAIL ? ResultFilter.ALL : ResultFilter.FAIL;
        owner.dismissPopup();
    }
}
