package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.SyncSettingFragment;

/**
 * Hosts SyncSettingFragment in the shared sync-progress layout.
 */
public class SyncSettingActivity extends SyncProgressBarActivity {

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    // Skipped on recreation, when the framework already restores the fragment.
    if (savedInstanceState == null) {
      n0 txn = k().a();
      txn.a(R.id.container, new SyncSettingFragment());
      txn.a();
    }
  }

  @Override
  public void hideProgressBar() {
    // Nothing to do
  }

}
