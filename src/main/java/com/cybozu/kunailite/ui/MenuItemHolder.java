/*
 * Caches a menu row's label so it is looked up only once.
 */
package com.cybozu.kunailite.ui;

import android.widget.TextView;

class MenuItemHolder {
   TextView label;

   MenuItemHolder(MenuAdapter adapter, ConnectionTypeClickListener placeholderClass) {
   }
}
