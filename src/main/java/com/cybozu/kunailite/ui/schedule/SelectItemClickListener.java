/*
 * Opens the owner's popup for one dropdown item. The owner's adapter is switched to activeAdapter
 * and given the item as its source, then showPopup runs with a width measured from the item's
 * entries.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.ui.toolbar.DropdownTextItem;

class SelectItemClickListener implements View.OnClickListener {
    SelectItemClickListener(OverflowMenuBase owner, DropdownTextItem i) {
        this.owner = owner;
        this.item = i;
    }

    final OverflowMenuBase owner;

    final DropdownTextItem item;

    @Override
    public void onClick(View v) {
        owner.adapter = owner.activeAdapter;
        owner.adapter.setSource(item);

        OverflowMenuBase.showPopup(owner, v, false, OverflowMenuBase.measurePopupWidth(owner, item.getItems()));
    }
}
