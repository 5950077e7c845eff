/*
 * Click listener that finishes the activity hosting the given AddressSettingFragment, so
 * getActivity must not be null when the click arrives.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * アクティビティを終了するクリックリスナー
 */
class FinishClickListener implements View.OnClickListener {

    /** owner. */
    final AddressSettingFragment owner;

    FinishClickListener(AddressSettingFragment parent) {
        owner = parent;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
