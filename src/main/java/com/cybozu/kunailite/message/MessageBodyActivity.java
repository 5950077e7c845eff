/*
 * Hosts MessageBodyFragment in the sync-progress layout and passes the launching intent's extras
 * to it as arguments.
 */
package com.cybozu.kunailite.message;

import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.MessageBodyFragment;

public class MessageBodyActivity extends SyncProgressBarActivity {

  /**
   * Left empty, so requests to hide the progress bar do nothing here.
   */
  @Override
  public void hideProgressBar() {

  }

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sync_progress);

    // The fragment is added only on a fresh start; after recreation the fragment manager restores
    // the existing one, and adding again would stack a second copy.
    if (savedInstanceState == null) {
      androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      Bundle extras = getIntent().getExtras();

      androidx.fragment.app.Fragment fragment = new MessageBodyFragment();
      fragment.setArguments(extras);

      transaction.add(R.id.container, fragment);
      transaction.commit();
    }
  }
}
