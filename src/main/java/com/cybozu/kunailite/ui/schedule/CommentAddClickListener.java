/*
 * Handles a tap on the add-comment item of ScheduleFollowFragment. It records a usage event, lets
 * the fragment lay out its items, then swaps the fragment's action menu into the comments
 * container through the child fragment manager.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

/**
 *  OnClickListener for comments adding item.
 */
class CommentAddClickListener implements View.OnClickListener {
    final ScheduleFollowFragment fragment;


    CommentAddClickListener(ScheduleFollowFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        ScheduleDetailUsageLogger usageLogger = ScheduleDetailUsageLogger.getInstance();
        usageLogger.record("ScheduleDetailAddComment", "", this.fragment.getActivity());
        this.fragment.layoutItems();
        FragmentTransaction tx = this.fragment.getChildFragmentManager().beginTransaction();
        tx.replace(R.id.comments, this.fragment.actionMenu);
        // commitAllowingStateLoss lets the replace go through even after the fragment's state has
        // been saved, instead of throwing.
        tx.commitAllowingStateLoss();
    }
}
