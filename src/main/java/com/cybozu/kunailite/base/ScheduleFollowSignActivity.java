/*
 * Hosts the schedule signature screen. It inflates the sync-progress layout and, on first creation
 * only, adds a SignFragment built with the bs_signature string and the schedule app prefix. A
 * recreated activity keeps its restored fragment. hideProgressBar is overridden to do nothing.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.SignFragment;

public final class ScheduleFollowSignActivity extends SyncProgressBarActivity {

  @Override
  protected void setupContent(final Bundle savedInstanceState) {

    setContentView(R.layout.activity_sync_progress);

    if (savedInstanceState == null) {
      FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
      txn.add(R.id.container, SignFragment.newInstance(R.string.bs_signature,
        AppType.SCHEDULE.getPrefix()));
      txn.commit();
    }
  }

  @Override
  public void hideProgressBar() {
    // Nothing to do
  }

}
