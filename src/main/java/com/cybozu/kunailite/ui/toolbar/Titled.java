/*
 * Supplies a title string; ListItemWrapper returns it as its menu item title.
 */
package com.cybozu.kunailite.ui.toolbar;

public interface Titled {

    String getTitle();

}
