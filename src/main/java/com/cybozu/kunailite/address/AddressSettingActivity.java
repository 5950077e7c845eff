/*
 * Sets up the address settings screen. setupContent inflates the sync progress layout and places
 * an AddressSettingFragment in its container, and hideProgressBar is overridden to do nothing.
 */
package com.cybozu.kunailite.address;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.AddressSettingFragment;

public final class AddressSettingActivity extends SyncProgressBarActivity
{
	@Override
	protected void setupContent(final Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_sync_progress);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// already there, so adding one again would stack a second copy.
		if(savedInstanceState == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.container, new AddressSettingFragment());
			ft.commit();
		}
	}
	
	/**
	 * Implements {@link com.cybozu.kunailite.ui.SyncProgressBarActivity#hideProgressBar()}.<br>
	 * Does nothing in AddressSettingActivity.
	 */
	@Override
	public void hideProgressBar()
	{

	}
	
}
