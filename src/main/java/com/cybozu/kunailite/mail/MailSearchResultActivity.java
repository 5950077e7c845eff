/*
 * After the base setupContent runs, adds a SearchResultFragment to R.id.container with the
 * intent's extras as its arguments.
 */
package com.cybozu.kunailite.mail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.NoTabBarActivity;

/**
 * Shows the mail search results.
 */
public class MailSearchResultActivity extends NoTabBarActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);

		// The fragment is added only on first creation, because restored state already holds it
		// and adding again would duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment;
			FragmentTransaction addTransaction;

			addTransaction = getSupportFragmentManager().beginTransaction();
			Bundle extras = getIntent().getExtras();
			fragment = new SearchResultFragment();
			fragment.setArguments(extras);
			addTransaction.add(R.id.container, fragment);
			addTransaction.commitAllowingStateLoss();
		}
	}
}
