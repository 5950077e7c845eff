package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final NotificationListFragment owner;

    DialogConfirmListener(NotificationListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button marks everything read. Negative, neutral and any other button
        // do nothing here.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                NotificationListFragment.markAllAsRead(owner);
                break;
            default:
                break;
        }
    }
}
