/*
 * On click, points the host's adapter at the folder item's adapter, then shows the host's popup
 * anchored on the clicked view and sized for the item's entries.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.ui.toolbar.FolderHeaderItem;

class ItemClickListener implements View.OnClickListener {
    final FolderHeaderItem item;
    final OverflowMenuBase host;

    ItemClickListener(OverflowMenuBase host, FolderHeaderItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        this.host.adapter = this.item.getAdapter();
        OverflowMenuBase.showPopup(this.host, view, false, OverflowMenuBase.measurePopupWidth(this.host, this.item.getItems()));
    }
}
