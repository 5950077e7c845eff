/*
 * Handles the compose button in the mail list: it records a usage event, then starts
 * MailEditActivity with a mailOperateType extra of 0 and an empty masterId, so the editor opens
 * without any source mail to reply to or edit.
 */
package com.cybozu.kunailite.mail;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.prefs.MailListUsageLogger;
import com.cybozu.kunailite.mail.type.ComposeMode;

/**
 * メール新規作成ボタン用クリックリスナ。
 */
class AddMailClickListener implements View.OnClickListener {

    final MailListFragment listFragment;

    AddMailClickListener(MailListFragment fragment) {
        super();
        listFragment = fragment;
    }

    public void onClick(View view) {
        // アクセス解析.start
        MailListUsageLogger.getInstance().record("MailListAdd", "",
                listFragment.getActivity());
        // アクセス解析.end
        ComposeMode operateType = ComposeMode.CREATE;
        Intent intent = new Intent(listFragment.getActivity(), MailEditActivity.class);
        intent.putExtra("mailOperateType", 0);
        intent.putExtra("masterId", "");
        listFragment.startActivity(intent);
    }
}
