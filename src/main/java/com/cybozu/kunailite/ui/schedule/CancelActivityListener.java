package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import androidx.fragment.app.Fragment;

class CancelActivityListener implements View.OnClickListener {
    final SearchResultFragment owner;

    CancelActivityListener(SearchResultFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {

        Fragment fragment = this.owner;
        // Result 0 equals Activity.RESULT_CANCELED. It is set before popBackStack() is called on the
        // owner.
        fragment.getActivity().setResult(0);
        fragment.getFragmentManager().popBackStack();
    }
}
