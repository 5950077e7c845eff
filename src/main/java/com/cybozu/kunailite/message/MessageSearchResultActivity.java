/*
 * Hosts MessageSearchResultFragment under the content set up by NoTabBarActivity and passes the
 * intent extras to it as arguments.
 */
package com.cybozu.kunailite.message;

import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.NoTabBarActivity;

public class MessageSearchResultActivity extends NoTabBarActivity {

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    // The base setup runs before the fragment transaction.
    super.setupContent(savedInstanceState);

    // Added only on a fresh start, because a recreated activity gets its fragment back from the
    // fragment manager.
    if (savedInstanceState == null) {
      androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      Bundle extras = getIntent().getExtras();

      androidx.fragment.app.Fragment fragment = new MessageSearchResultFragment();
      fragment.setArguments(extras);

      transaction.add(R.id.container, fragment);
      transaction.commit();
    }
  }
}
