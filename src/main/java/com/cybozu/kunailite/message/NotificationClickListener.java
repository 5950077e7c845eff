package com.cybozu.kunailite.message;

import android.view.View;

import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MessageListUsageLogger;
import com.cybozu.kunailite.ui.schedule.NotificationListFragment;

/**
 * Notificationクリックのリスナークラスです
 * 
 */
class NotificationClickListener implements View.OnClickListener {

    final MessageListFragment owner;

    /**
     * コンストラクタです
     * @param f フラグメント
     */
    NotificationClickListener(final MessageListFragment f) {
        owner = f;
    }

    @Override
        public void onClick(View view) {
            // アナリティクス用
            MessageListUsageLogger.getInstance().log("MessageListNotification", "", owner.f());

            // 通知一覧を表示
            final NotificationListFragment notificationFragment = NotificationListFragment.newInstance(owner.moduleId);
            final n0 transaction = owner.o().a();
            transaction.a((String) null);
            transaction.b(owner);
            transaction.a(R.id.container, notificationFragment);
            transaction.a();

        }

}
