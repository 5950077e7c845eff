package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.KunaiOnlyAppUsageLogger;

class SortToggleClickListener2 implements View.OnClickListener {
    SortToggleClickListener2(FavoriteListFragment owner) {
        this.owner = owner;
    }

    final FavoriteListFragment owner;

    @Override
    public void onClick(View v) {

        KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppFavorSort", "", owner.getActivity());
        // displayMode 0 becomes 1, and any other value becomes 0. The menu items are then rebuilt
        // for the new mode, after which the menu refreshes and refreshList runs.
        owner.displayMode = owner.displayMode == 0 ? 1 : 0;
        owner.setItems(owner.buildMenuItems());

        owner.refreshMenu();

        FavoriteListFragment.refreshList(owner);
    }
}
