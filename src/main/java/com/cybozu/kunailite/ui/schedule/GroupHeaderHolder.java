/*
 * Holds the title text view of a list section header; bind must run before setTitle, and the
 * fragment passed to the constructor is not kept.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.TextView;

import com.cybozu.kunailite.R;

final class GroupHeaderHolder {
    private TextView headerText;

    GroupHeaderHolder(PendingListFragment outer) {
    }

    public void bind(View view) {
        this.headerText = (TextView) view.findViewById(R.id.common_list_item_header_text);
    }

    public void setTitle(String title) {
        headerText.setText(title);
    }
}
