package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class CancelActivityListener implements View.OnClickListener {
    final SearchResultFragment owner;

    CancelActivityListener(SearchResultFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {

        // Result 0 equals Activity.RESULT_CANCELED. It is set before popBackStack() is called on the
        // owner.
        this.owner.getActivity().setResult(0);
        this.owner.getFragmentManager().popBackStack();
    }
}
