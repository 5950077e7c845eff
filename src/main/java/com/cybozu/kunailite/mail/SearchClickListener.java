/*
 * Opens the search-target dialog for the mail list, listing R.array.mail_search_target with row 0
 * preselected and sharing one MailSearchDialogListener between OK and Cancel.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;

/**
 * メニュー「検索対象の設定」用リスナー
 */
class SearchClickListener implements View.OnClickListener {

    /**
     * Package-private so MailSearchDialogListener can reach the list fragment through this
     * listener.
     */
    final MailListFragment fragment;

    SearchClickListener(final MailListFragment mailFragment) {
        fragment = mailFragment;
    }

    @Override
    public void onClick(final View view) {
        MailSearchDialogListener listener = new MailSearchDialogListener(this);
        new AlertDialog.Builder(fragment.getActivity())
            .setIcon(R.drawable.common_tool_popup_search).setTitle(R.string.schedule_search)
            .setSingleChoiceItems(R.array.mail_search_target, 0, null)
            .setNegativeButton(R.string.cancel, listener)
            .setPositiveButton(R.string.ok, listener)
            .show();
    }
}
