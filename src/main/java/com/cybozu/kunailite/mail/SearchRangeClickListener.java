/*
 * Applies the period chosen in the search fragment's range dialog: it logs the choice, stores the
 * row index as periodIndex, shows the matching periodNames entry and closes the dialog.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.prefs.MailListUsageLogger;

/**
 * メール検索フレグメント:検索範囲指定リスナー
 */
class SearchRangeClickListener implements DialogInterface.OnClickListener {

    private final MailSearchFragment fragment;

    /**
     * コンストラクタ
     * @param mailSearchFragment メール検索フレグメントのインスタンス
     */
    SearchRangeClickListener(final MailSearchFragment mailSearchFragment) {
        fragment = mailSearchFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int listPos) {
        MailListUsageLogger.getInstance().record("MailListSearchRange", "", fragment.getActivity());
        // The row index doubles as the periodNames index, so the dialog rows must follow that
        // array's order.
        fragment.periodIndex = listPos;
        fragment.periodText.setText(fragment.periodNames[fragment.periodIndex]);
        dialog.dismiss();
    }
}
