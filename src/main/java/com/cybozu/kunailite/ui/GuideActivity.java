/*
 * Shows the guide by placing a GuideFragment in R.id.content_guide and passing on the Intent that
 * BaseActivity stored under the guide callback key. It extends FragmentActivity directly, so
 * BaseActivity's guide, EULA and login checks don't run for it.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.GuideFragment;

public class GuideActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            Intent data = getIntent();
            // Null when the activity is launched without that extra; the fragment then receives a
            // null callback.
            Intent intent = (Intent) data.getParcelableExtra("com.cybozu.kunai.guide.callback");

            Fragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putString("uriFile", "");
            args.putParcelable("com.cybozu.kunai.guide.callback", intent);
            fragment.setArguments(args);

            t.add(R.id.content_guide, fragment);
            t.commit();
        }
    }
}
