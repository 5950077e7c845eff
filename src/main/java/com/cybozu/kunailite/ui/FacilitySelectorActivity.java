/*
 * Hosts the facility picker. On first creation it forwards the checkBoxBean parcelable list and
 * the IS_NOAPPROVAL flag from the launching Intent to a FacilitySelectFragment under the same
 * keys.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.FacilitySelectFragment;

import java.util.ArrayList;

public final class FacilitySelectorActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            Intent data = getIntent();
            // Untyped list; it is null when the extra is absent, and it is passed on as null.
            ArrayList checkboxBeans =
                    data.getParcelableArrayListExtra("checkBoxBean");
            // Defaults to false when the caller leaves the flag out.
            boolean isNoApproval = data.getBooleanExtra("IS_NOAPPROVAL", false);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            Fragment fragment = new FacilitySelectFragment();
            Bundle args = new Bundle();
            args.putBoolean("IS_NOAPPROVAL", isNoApproval);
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
