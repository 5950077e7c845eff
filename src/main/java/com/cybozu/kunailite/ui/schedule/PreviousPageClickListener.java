package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
    final SearchResultFragment2 pager;

    PreviousPageClickListener(SearchResultFragment2 searchResultFragment2) {
        this.pager = searchResultFragment2;
    }

    @Override
    public void onClick(View view) {
        // Taps on the first page do nothing, so changePage never gets a negative index.
        if (this.pager.currentIndex - 1 >= 0) {
            SearchResultFragment2 searchResultFragment2 = this.pager;
            SearchResultFragment2.selectPage(searchResultFragment2, searchResultFragment2.currentIndex - 1);
        }
    }
}
