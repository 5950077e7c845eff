/*
 * Shows the browser settings screen by reusing the sync-progress layout and placing a
 * BrowserSettingFragment into its container.
 */
package com.cybozu.kunailite.browser;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.fragment.BrowserSettingFragment;

public class BrowserSettingActivity extends SyncProgressBarActivity {

    /**
     * Left empty, so a refresh request from the base activity does nothing on this screen.
     */
    @Override
    public final void refresh() {
    }

    @Override
    protected final void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);
		
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, BrowserSettingFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

}
