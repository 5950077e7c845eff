/*
 * Closes the hosting activity when the attached view is clicked, which finishes the screen of the
 * given search result fragment.
 */
package com.cybozu.kunailite.message;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final MessageSearchResultFragment fragment;

    CloseClickListener(final MessageSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // 画面を閉じる
        fragment.getActivity().finish();
    }
}
