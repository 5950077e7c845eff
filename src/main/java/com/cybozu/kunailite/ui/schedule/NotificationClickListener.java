/*
 * Opens the notification list from the schedule page: it records a usage event, then shows a
 * NotificationListFragment for the owner's module on top of the hidden owner.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;

class NotificationClickListener implements View.OnClickListener {
    final SchedulePageFragment owner;

    NotificationClickListener(final SchedulePageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        ScheduleListUsageLogger.getInstance().record(
            "ScheduleListNotification",
            "",
            this.owner.getActivity());

        final NotificationListFragment notificationFragment = NotificationListFragment.newInstance(
            this.owner.moduleId);
        final androidx.fragment.app.FragmentTransaction transaction = this.owner
            .getFragmentManager()
            .beginTransaction();
        // Going back pops this transaction, which removes the notification list and shows the
        // owner again.
        transaction.addToBackStack(null);
        transaction.hide(this.owner);
        transaction.add(R.id.container, notificationFragment);
        // Allows the commit after state is saved, at the cost that this transaction may be dropped
        // if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
