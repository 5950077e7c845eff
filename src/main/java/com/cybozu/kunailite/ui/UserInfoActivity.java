/*
 * Hosts a UserInfoFragment and passes the MASTERID and name extras of its starting intent on to it
 * as fragment arguments.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.UserInfoFragment;

public final class UserInfoActivity extends NoTabBarActivity {

   @Override
   protected void setupContent(Bundle savedInstanceState) {
      super.setupContent(savedInstanceState);
      // Only on a fresh start: after recreation the fragment manager restores the fragment, so
      // adding it again would stack a second copy.
      if (savedInstanceState == null) {
         Intent intent = getIntent();
         String masterId = intent.getStringExtra("MASTERID");
         String name = intent.getStringExtra("name");

         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         UserInfoFragment fragment = new UserInfoFragment();
         Bundle b = new Bundle();
         b.putString("MASTERID", masterId);
         b.putString("name", name);
         fragment.setArguments(b);
         transaction.add(R.id.container, fragment);
         transaction.commit();
      }
   }
}
