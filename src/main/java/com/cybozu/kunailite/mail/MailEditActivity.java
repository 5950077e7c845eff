/*
 * Hosts a MailEditFragment in the container of the shared progress layout, with the launching
 * intent's extras as its arguments.
 */
package com.cybozu.kunailite.mail;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;

public class MailEditActivity extends SyncProgressBarActivity {

	@Override
	public void hideProgressBar() {
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);

		// This is skipped on re-creation because the restored fragment manager already holds the
		// fragment.
		if (savedInstanceState == null) {
			FragmentTransaction addTransaction;

			addTransaction = getSupportFragmentManager().beginTransaction();
			Bundle extras = getIntent().getExtras();
			MailEditFragment tmpMailEditFragment = new MailEditFragment();
			tmpMailEditFragment.setArguments(extras);
			addTransaction.add(R.id.container, tmpMailEditFragment);
			addTransaction.commit();
		}
	}
}
