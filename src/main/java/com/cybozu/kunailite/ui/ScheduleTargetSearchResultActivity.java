/*
 * Target search result screen with the sliding menu. After the base setup, a SearchResultFragment2
 * carrying the intent extras as arguments is added on first creation only.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.SearchResultFragment2;

public final class ScheduleTargetSearchResultActivity extends NoTabBarActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
		if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle args = getIntent().getExtras();
            Fragment content = new SearchResultFragment2();
            content.setArguments(args);
			ft.add(R.id.container, content);
            ft.commitAllowingStateLoss();
        }
	}
	
}
