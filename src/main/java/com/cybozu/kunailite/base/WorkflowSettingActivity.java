/*
 * Hosts the workflow settings screen in the sync-progress layout. On first creation it gives a new
 * WorkFlowSettingFragment the launching intent's extras as its arguments and adds it to the
 * container. A recreated activity relies on the restored fragment. hideProgressBar does nothing.
 */
package com.cybozu.kunailite.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.WorkFlowSettingFragment;

public class WorkflowSettingActivity extends SyncProgressBarActivity {

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    if (savedInstanceState == null) {
      FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      Fragment fragment = new WorkFlowSettingFragment();
      // The extras are null when the intent carries none, and the fragment then gets no arguments.
      fragment.setArguments(extras);
      txn.add(R.id.container, fragment);
      txn.commit();
    }
  }

  @Override
  public void hideProgressBar() {
    // Nothing to do
  }

}
