/*
 * Handles a click by recording a "MessageListAdd" usage event and then starting
 * MessageEditActivity for a result from the owning fragment's activity.
 */
package com.cybozu.kunailite.message;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.prefs.MessageListUsageLogger;

class AddMessageClickListener implements View.OnClickListener {

    final MessageListFragment owner;

    AddMessageClickListener(MessageListFragment f) {
        owner = f;
    }

    @Override
        public void onClick(View view) {
            // 投稿を追加した場合のアナリティクス
            MessageListUsageLogger.getInstance().record("MessageListAdd", "", owner.getActivity());
            // 新規メッセージ入力画面へ移行
            final Intent intent = new Intent(owner.getActivity(), MessageEditActivity.class);
            // Because the activity makes the call, the result with request code 6 goes to the
            // activity's onActivityResult, not to the fragment's.
            owner.getActivity().startActivityForResult(intent, 6);
        }
}
