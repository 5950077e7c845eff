/*
 * Multi-choice handler for the search items dialog; each tick records a usage event and stores the
 * new checked state in selectedItems at the clicked index.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.prefs.MailListUsageLogger;

/**
 * 検索項目を選択した際のリスナ。
 */
class SearchItemCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final MailSearchFragment searchFragment;

    SearchItemCheckListener(MailSearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    /**
     * which must be a valid index into selectedItems.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // アクセス解析.start
        MailListUsageLogger.getInstance().record(
                "MailListSearchItems", "", searchFragment.getActivity());
        // アクセス解析.end
        searchFragment.selectedItems[which] = isChecked;
    }
}
