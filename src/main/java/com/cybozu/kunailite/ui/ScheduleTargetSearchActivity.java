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
			FragmentTransaction ft = k().a();
			// With no intent the fragment gets no arguments. Otherwise the extras pass through,
			// and they may still be null.
			if (getIntent() == null) {
				ft.a(R.id.container, new TargetSearchFragment());
			} else {
				Bundle args = getIntent().getExtras();
				Fragment content = new TargetSearchFragment();
				content.i(args);
				ft.a(R.id.container, content);
			}
			ft.b();
		}
	}

	@Override
	public void hideProgressBar() {
	}
}
