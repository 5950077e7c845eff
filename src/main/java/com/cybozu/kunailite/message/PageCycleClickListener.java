/*
 * Each click moves the fragment to its next page and wraps back to 1 once pageNumber reaches
 * totalPages, then reloads the comments. With 3 pages, clicks go 1, 2, 3, 1.
 */
package com.cybozu.kunailite.message;

import android.view.View;

/*
 * package
 */
class PageCycleClickListener implements View.OnClickListener {
    final MessageFollowFragment fragment;

    PageCycleClickListener(MessageFollowFragment messagefollowfragmentRef) {
        fragment = messagefollowfragmentRef;
    }

    @Override
    public void onClick(View view) {
        if (fragment.pageNumber >= fragment.totalPages) {
            fragment.pageNumber = 1;
        } else {
            fragment.pageNumber += 1;
        }
        fragment.loadComments();
    }
}
