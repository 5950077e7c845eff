/*
 * Hosts MessageSearchFragment in the sync-progress layout and passes the launching intent's extras
 * to it as arguments.
 */
package com.cybozu.kunailite.message;

import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;

public class MessageSearchActivity extends SyncProgressBarActivity {

  /**
   * Left empty, so hiding the progress bar does nothing here.
   */
  @Override
  public void hideProgressBar() {

  }

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    // Added only on a fresh start, because a recreated activity gets its fragment back from the
    // fragment manager.
    if (savedInstanceState == null) {
      androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      Bundle extras = getIntent().getExtras();

      androidx.fragment.app.Fragment fragment = new MessageSearchFragment();
      fragment.setArguments(extras);

      transaction.add(R.id.container, fragment);
      transaction.commit();
    }
  }
}
