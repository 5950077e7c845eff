package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.n0;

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

    // Runs on every creation, including recreation from saved state.
    n0 txn = k().a();
    txn.a(R.id.container, new ScreenLockSettingFragment());
    txn.a();
  }

}
