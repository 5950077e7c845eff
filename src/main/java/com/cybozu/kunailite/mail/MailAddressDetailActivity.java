/*
 * Hosts a MailAddressFragment in the container of the shared progress layout and passes the
 * launching intent's extras through as the fragment's arguments.
 */
package com.cybozu.kunailite.mail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.MailAddressFragment;

/**
 * Shows the details of a mail address.
 */
public class MailAddressDetailActivity extends SyncProgressBarActivity {

	/**
	 * This is left empty, so requests to hide the progress bar do nothing on this screen.
	 */
	@Override
	public void hideProgressBar() {
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);

		// The fragment is added only on first creation; after a restore the fragment manager
		// re-creates it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction addTransaction;

			addTransaction = getSupportFragmentManager().beginTransaction();
			Bundle extras = getIntent().getExtras();
			Fragment fragment = new MailAddressFragment();
			fragment.setArguments(extras);
			addTransaction.add(R.id.container, fragment);
			addTransaction.commit();
		}
	}
}
