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
        // The tap is logged with an empty label before the new screen is built.
        ScheduleListUsageLogger.getInstance().trackEvent(
            "ScheduleListNotification",
            "",
            this.owner.f());

        // The notification list is created for the owner's moduleId. R.id.container and the owner
        // itself are passed to the transaction.
        final NotificationListFragment notificationFragment = NotificationListFragment.newInstance(
            this.owner.moduleId);
        final androidx.fragment.app.n0 transaction = this.owner
            .o()
            .a();
        transaction.a((String) null);
        transaction.b(this.owner);
        transaction.a(R.id.container, notificationFragment);
        transaction.b();
    }
}
