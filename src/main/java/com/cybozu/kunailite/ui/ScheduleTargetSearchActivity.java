/*
 * Target search screen that hosts a TargetSearchFragment on first creation only.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.TargetSearchFragment;

public final class ScheduleTargetSearchActivity extends SyncProgressBarActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Without an intent, the fragment is added with no arguments. With one, its extras
			// become the arguments, and those extras may themselves be null.
			if (getIntent() == null) {
				ft.add(R.id.container, new TargetSearchFragment());
			} else {
				Bundle args = getIntent().getExtras();
				Fragment content = new TargetSearchFragment();
				content.setArguments(args);
				ft.add(R.id.container, content);
			}
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Empty, so hideProgressBar calls do nothing here.
	 */
	@Override
	public void hideProgressBar() {
	}
}
