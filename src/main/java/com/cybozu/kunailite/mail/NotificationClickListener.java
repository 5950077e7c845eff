package com.cybozu.kunailite.mail;

import android.view.View;

import androidx.fragment.app.n0;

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
        MailListUsageLogger.getInstance().a("MailListNotification",
                "", listFragment.f());
        // アクセス解析.end
        NotificationListFragment fragment = NotificationListFragment
                .newInstance(listFragment.appsModuleId);
        // The notification list is created for appsModuleId and passed to the transaction with
        // R.id.container, after the list fragment itself.
        n0 nBeginTransaction = listFragment.o().a();
        nBeginTransaction.a((String) null);
        nBeginTransaction.b(listFragment);
        nBeginTransaction.a(R.id.container, fragment);
        nBeginTransaction.a();
    }
}
