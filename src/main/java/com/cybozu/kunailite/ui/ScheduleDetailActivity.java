/*
 * Schedule detail screen with the sliding menu. After the base setup, a ScheduleDetailFragment
 * built by newInstance from the intent extras is added on first creation only.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.ScheduleDetailFragment;

public class ScheduleDetailActivity extends NoTabBarActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
		if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment content = ScheduleDetailFragment.newInstance(getIntent().getExtras());
			ft.add(R.id.container, content);
            ft.commitAllowingStateLoss();
        }
	}
}
