/*
 * Orders list items by descending info timestamp, because the second item is compared before the
 * first; the constructor keeps neither argument.
 */
package com.cybozu.kunailite.ui.schedule;

import java.util.Comparator;

class CandidateComparator implements Comparator {
    CandidateComparator(FavoriteListFragment fragment, SortToggleClickListener2 listener) {
    }

    @Override
    public int compare(Object first, Object second) {
        return Long.compare(((ListItemData) second).getInfo().getTimestamp(), ((ListItemData) first).getInfo().getTimestamp());
    }
}
