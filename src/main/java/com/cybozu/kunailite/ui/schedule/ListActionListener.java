/*
 * Swaps the menu's adapter to its active one, loads the stored items, and opens a popup at the
 * clicked view sized by measurePopupWidth over those items.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import java.util.List;

class ListActionListener implements View.OnClickListener {
    final OverflowMenuBase owner;
    final List items;

    ListActionListener(OverflowMenuBase menu, List list) {
        this.owner = menu;
        this.items = list;
    }

    @Override
    public void onClick(View view) {
        this.owner.adapter = this.owner.activeAdapter;
        this.owner.adapter.setItems(this.items);
        OverflowMenuBase.showPopup(this.owner, view, true, OverflowMenuBase.measurePopupWidth(this.owner, this.items));
    }
}
