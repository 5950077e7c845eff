/*
 * Steps the owner's comment page back by one and reloads the comments, and does nothing when there
 * is one page or none. For example, with totalPages 3, pageNumber 2 becomes 1, and pageNumber 1
 * becomes 3.
 */
package com.cybozu.kunailite.message;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {

    final MessageFollowFragment owner;

    PreviousPageClickListener(MessageFollowFragment f) {
        owner = f;
    }

    @Override
    public void onClick(View view) {
        if (owner.totalPages > 1) {
            // Wraps around from the first page to the last one
            if (owner.pageNumber == 1) {
                owner.pageNumber = owner.totalPages;
            } else {
                owner.pageNumber--;
            }
            owner.loadComments();
        }
    }

}
