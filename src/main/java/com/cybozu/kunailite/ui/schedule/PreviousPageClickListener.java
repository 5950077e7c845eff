package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
    final SearchResultFragment2 owner;

    PreviousPageClickListener(SearchResultFragment2 searchResultFragment2) {
        this.owner = searchResultFragment2;
    }

    @Override
    public void onClick(View view) {
        // Taps on the first page do nothing, so selectPage never gets a negative index.
        if (this.owner.currentIndex - 1 >= 0) {
            SearchResultFragment2.selectPage(this.owner, this.owner.currentIndex - 1);
        }
    }
}
