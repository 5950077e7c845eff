/*
 * Icon menu item whose title is read from the wrapped Titled on each call.
 */
package com.cybozu.kunailite.ui.toolbar;

public class ListItemWrapper extends IconMenuItem {
    private Titled titled;
    public ListItemWrapper(Titled titled) {
        super(1, null, 0);
        this.titled = titled;
    }

    @Override
    public String getTitle() {
        return titled.getTitle();
    }
}
