/*
 * Shows details for one facility by copying the MASTERID, name and memo strings from the launching
 * Intent into a new FacilityInfoFragment's arguments. It places the fragment in the container on
 * first creation only.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.FacilityInfoFragment;

public final class FacilityInfoActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            // A missing extra reads as null and is stored as null under the same key, so the
            // fragment sees the same three keys either way.
            Intent data = getIntent();
            String id = data.getStringExtra("MASTERID");
            String name = data.getStringExtra("name");
            String memo = data.getStringExtra("memo");

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            Fragment fragment = new FacilityInfoFragment();
            Bundle args = new Bundle();
            args.putString("MASTERID", id);
            args.putString("name", name);
            args.putString("memo", memo);
            fragment.setArguments(args);

            t.add(R.id.container, fragment);
            t.commit();
        }
    }

    @Override
    public void hideProgressBar() {
        // do nothing
    }
}
