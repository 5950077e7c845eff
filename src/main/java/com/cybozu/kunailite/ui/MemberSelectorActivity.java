/*
 * Hosts the member picker. On first creation it forwards the checkBoxBean parcelable list from the
 * launching Intent to a MemberSelectFragment2 as its only argument, inside the sync-progress
 * layout's container.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.MemberSelectFragment2;

import java.util.ArrayList;

public final class MemberSelectorActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            Intent data = getIntent();
            // Untyped list; an absent extra gives null, which is stored as is.
            ArrayList checkboxBeans =
                    data.getParcelableArrayListExtra("checkBoxBean");

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            Fragment fragment = new MemberSelectFragment2();
            Bundle args = new Bundle();
            args.putParcelableArrayList("checkBoxBean", checkboxBeans);
            fragment.setArguments(args);

            t.add(R.id.container, fragment);
            t.commit();
        }
    }

    /**
     * Calls to hide the progress bar have no effect on this screen.
     */
    @Override
    public void hideProgressBar() {
        // do nothing
    }
}
