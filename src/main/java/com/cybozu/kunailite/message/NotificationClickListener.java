/*
 * Handles a click by recording a "MessageListNotification" usage event and showing a
 * NotificationListFragment for the owner's module on top of the owning fragment.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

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
            MessageListUsageLogger.getInstance().record("MessageListNotification", "", owner.getActivity());

            // 通知一覧を表示
            final NotificationListFragment notificationFragment = NotificationListFragment.newInstance(owner.moduleId);
            final FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
            // Adding to the back stack lets Back undo the whole transaction, which removes the
            // notification list and shows the owner again.
            transaction.addToBackStack(null);
            // The owner is hidden, not replaced, so its view and state stay in memory while the
            // list is shown.
            transaction.hide(owner);
            // Added to R.id.container, which must be the container that holds the owner.
            transaction.add(R.id.container, notificationFragment);
            transaction.commit();

        }

}
