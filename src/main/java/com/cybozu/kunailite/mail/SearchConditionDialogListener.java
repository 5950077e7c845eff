package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * 選択された検索項目を表示に反映する。
 */
class SearchConditionDialogListener implements DialogInterface.OnClickListener {

    final MailSearchFragment searchFragment;

    SearchConditionDialogListener(MailSearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    public void onClick(DialogInterface dialog, int i) {
        // Shows the joined names of the checked items in the items field when the dialog button
        // is clicked.
        searchFragment.itemsText
                .setText(searchFragment.joinSelectedItems());
    }
}
