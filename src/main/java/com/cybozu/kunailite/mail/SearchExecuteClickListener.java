/*
 * Starts a mail search. On click it records a usage event and opens MailSearchResultActivity,
 * passing the conditions that the search fragment builds at that moment.
 */
package com.cybozu.kunailite.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybozu.kunailite.prefs.MailListUsageLogger;

/**
 * メール検索実行用リスナ。
 */
class SearchExecuteClickListener implements View.OnClickListener {

    final MailSearchFragment searchFragment;

    SearchExecuteClickListener(MailSearchFragment fragment) {
        super();
        this.searchFragment = fragment;
    }

    public void onClick(View view) {
        // アクセス解析.start
        MailListUsageLogger.getInstance().record("MailListExecuteSearch",
                "", searchFragment.getActivity());
        // アクセス解析.end
        // 検索条件を渡して検索結果画面を起動。
        Intent searchIntent = new Intent(searchFragment.getActivity(),
                MailSearchResultActivity.class);
        Bundle bundle = new Bundle();
        // The conditions travel as a Serializable under MAIL_SEARCH_BEAN, the same key
        // SearchResultFragment.onCreate reads from its arguments. The bean is built fresh on every
        // click.
        bundle.putSerializable("MAIL_SEARCH_BEAN",
                searchFragment.createSearchCondition());
        searchIntent.putExtras(bundle);
        searchFragment.startActivity(searchIntent);
    }
}
