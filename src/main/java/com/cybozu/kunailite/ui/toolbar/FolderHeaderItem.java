/*
 * Dropdown text item that also carries an OverflowMenuAdapter. The adapter is only stored and
 * returned here, and stays null until setAdapter is called.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.widget.AdapterView;

import com.cybozu.kunailite.ui.schedule.OverflowMenuAdapter;

import java.util.List;

public class FolderHeaderItem extends DropdownTextItem {

    private OverflowMenuAdapter adapter;

    public FolderHeaderItem(String title, List entries, AdapterView.OnItemClickListener listener) {
        super(title, entries, listener);
    }

    public void setAdapter(OverflowMenuAdapter adapter) {
        this.adapter = adapter;
    }

    public OverflowMenuAdapter getAdapter() {
        return adapter;
    }
}
