/*
 * Opens the notification list over the mail list. It records a usage event and creates
 * NotificationListFragment for the fragment's apps module id. It then adds that fragment to the
 * container while hiding the mail list.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MailListUsageLogger;
import com.cybozu.kunailite.ui.schedule.NotificationListFragment;

/**
 * 通知一覧画面を表示させる。
 */
class NotificationClickListener implements View.OnClickListener {

    final MailListFragment listFragment;

    NotificationClickListener(MailListFragment fragment) {
        super();
        listFragment = fragment;
    }

    public void onClick(View view) {
        // アクセス解析.start
        MailListUsageLogger.getInstance().record("MailListNotification",
                "", listFragment.getActivity());
        // アクセス解析.end
        NotificationListFragment fragment = NotificationListFragment
                .newInstance(listFragment.appsModuleId);
        FragmentTransaction nBeginTransaction = listFragment.getFragmentManager().beginTransaction();
        // Adding the transaction to the back stack lets Back reverse it, removing the notification
        // list and showing the mail list again.
        nBeginTransaction.addToBackStack(null);
        nBeginTransaction.hide(listFragment);
        nBeginTransaction.add(R.id.container, fragment);
        nBeginTransaction.commit();
    }
}
