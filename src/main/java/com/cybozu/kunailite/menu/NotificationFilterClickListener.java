/*
 * Opens the notification list for a toolbar item's filter when its badge entry is tapped, layering
 * the list over the current fragment.
 */
package com.cybozu.kunailite.menu;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.NotificationListFragment;

class NotificationFilterClickListener implements View.OnClickListener {
    final Fragment fragment;
    final ToolBarItem item;

    NotificationFilterClickListener(ToolBarItem item, Fragment fragment) {
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The filter is read at click time; it stays null unless buildMenuItems matched a stored
        // menu entry or setFilterKey was called, and then the tap does nothing.
        if (null != item.notificationFilter) {
            // 通知一覧の表示
            FragmentTransaction tran = fragment.getFragmentManager().beginTransaction();
            // Adding to the back stack lets Back pop the list and show the hidden fragment again.
            tran.addToBackStack(null);
            tran.hide(fragment);
            tran.add(R.id.container, NotificationListFragment.newInstance(item.notificationFilter));
            tran.commitAllowingStateLoss();
        }
    }
}
