/*
 * Pending-list screen with the sliding menu. After the base setup builds the menu, a
 * PendingListFragment without arguments is added on first creation; a recreated activity relies on
 * the restored fragment.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.PendingListFragment;

public class PendingListActivity extends NoTabBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment content = new PendingListFragment();
            ft.add(R.id.container, content);
            ft.commit();
        }
    }
}
