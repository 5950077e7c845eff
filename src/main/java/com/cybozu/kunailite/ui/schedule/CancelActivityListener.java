package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.view.View;

class CancelActivityListener implements View.OnClickListener {
    final SearchResultFragment owner;

    CancelActivityListener(SearchResultFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {

        // The result is set before popBackStack() is called on the owner.
        this.owner.getActivity().setResult(Activity.RESULT_CANCELED);
        this.owner.getFragmentManager().popBackStack();
    }
}
