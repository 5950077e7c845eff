/*
 * Handles a click by setting RESULT_CANCELED on the owning fragment's activity and closing it, so
 * whoever started it sees a cancellation.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PendingSyncFragment owner;

    CancelClickListener(PendingSyncFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // The host activity then finishes.
        this.owner.getActivity().setResult(Activity.RESULT_CANCELED);
        this.owner.getActivity().finish();
    }
}
