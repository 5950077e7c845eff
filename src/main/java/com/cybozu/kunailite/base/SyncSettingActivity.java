/*
 * Hosts the sync settings screen in the sync-progress layout. A SyncSettingFragment is added only
 * on first creation, so a recreated activity keeps its restored fragment rather than adding a
 * duplicate. hideProgressBar does nothing here.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.SyncSettingFragment;

public class SyncSettingActivity extends SyncProgressBarActivity {

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    if (savedInstanceState == null) {
      FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
      txn.add(R.id.container, new SyncSettingFragment());
      txn.commit();
    }
  }

  @Override
  public void hideProgressBar() {
    // Nothing to do
  }

}
