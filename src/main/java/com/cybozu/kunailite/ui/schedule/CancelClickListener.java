package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PendingSyncFragment owner;

    CancelClickListener(PendingSyncFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // 0 is Activity.RESULT_CANCELED. The host activity then finishes.
        this.owner.getActivity().setResult(0);
        this.owner.getActivity().finish();
    }
}
