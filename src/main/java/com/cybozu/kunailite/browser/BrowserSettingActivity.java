package com.cybozu.kunailite.browser;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.fragment.BrowserSettingFragment;

public class BrowserSettingActivity extends SyncProgressBarActivity {

    @Override
    public final void onSyncReady() {
    }

    @Override
    protected final void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);
		
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, BrowserSettingFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

}
