/*
 * Moves the owning SearchResultFragment2 to the next page through selectPage only while
 * currentIndex + 1 is inside searchList; with 3 results and currentIndex 2, a click does nothing.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    final SearchResultFragment2 owner;

    NextPageClickListener(SearchResultFragment2 searchResultFragment2) {
        this.owner = searchResultFragment2;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.currentIndex + 1 < this.owner.searchList.size()) {
            SearchResultFragment2.selectPage(this.owner, this.owner.currentIndex + 1);
        }
    }
}
