package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.toolbar.DropdownTextItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;

class OverflowItemClickListener implements AdapterView.OnItemClickListener {
    final OverflowMenuBase owner;

    OverflowItemClickListener(OverflowMenuBase menu) {
        this.owner = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuEntry menuEntry = (MenuEntry) view.getTag(R.layout.overflow_menu_item);
        // Disabled entries only close the menu.
        if (!menuEntry.isEnabled()) {
            OverflowMenuBase.closePopup(this.owner);
        } else if (view.getTag(R.id.overflow_menu_txt) == null) {
            // The menu is closed before the entry's own listener runs through performClick.
            OverflowMenuBase.closePopup(this.owner);
            view.setOnClickListener(menuEntry.getClickListener());
            view.performClick();
        } else {
            DropdownTextItem dropdownTextItem = (DropdownTextItem) view.getTag(R.id.overflow_menu_txt);
            int indexOf = this.owner.items.indexOf(dropdownTextItem);
            // A nonzero text resource replaces the item's text. If h.e does not hold for the text,
            // the text is set and the resource reset to 0, so when both are present the text wins.
            if (!(menuEntry.getTextRes() == 0)) {
                ((MenuEntry) this.owner.items.get(indexOf)).setTextRes(menuEntry.getTextRes());
                ((MenuEntry) this.owner.items.get(indexOf)).setTitle("");
            }
            if (!androidx.core.app.h.e(menuEntry.getTitle())) {
                ((MenuEntry) this.owner.items.get(indexOf)).setTitle(menuEntry.getTitle());
                ((MenuEntry) this.owner.items.get(indexOf)).setTextRes(0);
            }
            // The change is then forwarded to the dropdown's own listener, if it has one.
            AdapterView.OnItemClickListener itemClickListener = dropdownTextItem.getItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapterView, view, position, id);
            }
        }
    }
}
