package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.ScreenLockSettingFragment;

/**
 * Hosts ScreenLockSettingFragment in the shared sync-progress layout.
 */
public class ScreenLockSettingActivity extends SyncProgressBarActivity {

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    // Runs on first creation only; on recreation the fragment is restored from saved state.
    if (savedInstanceState == null) {
      FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
      txn.add(R.id.container, new ScreenLockSettingFragment());
      txn.commit();
    }
  }

}
