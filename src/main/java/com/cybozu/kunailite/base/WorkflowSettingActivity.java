package com.cybozu.kunailite.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.WorkFlowSettingFragment;

/**
 * Hosts WorkFlowSettingFragment, handing it the launching intent's extras.
 */
public class WorkflowSettingActivity extends SyncProgressBarActivity {

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    if (savedInstanceState == null) {
      n0 txn = k().a();
      Intent intent = getIntent();
      // Null when the launching intent carried no extras.
      Bundle extras = intent.getExtras();
      androidx.fragment.app.j fragment = new WorkFlowSettingFragment();
      fragment.i(extras);
      txn.a(R.id.container, fragment);
      txn.a();
    }
  }

  @Override
  public void hideProgressBar() {
    // Nothing to do
  }

}
