/*
 * Hosts a MailSearchFragment in the shared progress layout and passes the intent's extras as its
 * arguments.
 */
package com.cybozu.kunailite.mail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;

public class MailSearchActivity extends SyncProgressBarActivity {

	@Override
	public void hideProgressBar() {
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);

		if (savedInstanceState == null) {
			Fragment fragment;
			FragmentTransaction addTransaction;

			addTransaction = getSupportFragmentManager().beginTransaction();
			Bundle extras = getIntent().getExtras();
			fragment = new MailSearchFragment();
			fragment.setArguments(extras);
			addTransaction.add(R.id.container, fragment);
			// commitAllowingStateLoss lets the commit go through even after the activity state has
			// been saved, where commit would throw IllegalStateException.
			addTransaction.commitAllowingStateLoss();
		}
	}
}
