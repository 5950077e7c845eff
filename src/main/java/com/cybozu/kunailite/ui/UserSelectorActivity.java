/*
 * Hosts a MemberSelectFragment3 under the sync progress layout and hands it the checkBoxBean
 * parcelable list from the starting intent.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.MemberSelectFragment3;

import java.util.ArrayList;

public final class UserSelectorActivity extends SyncProgressBarActivity {

   @Override
   protected void setupContent(Bundle savedInstanceState) {
      setContentView(R.layout.activity_sync_progress);
      // Skipped on recreation, when the fragment manager restores the fragment itself.
      if (savedInstanceState == null) {
         Intent intent = getIntent();
         ArrayList groups = intent.getParcelableArrayListExtra("checkBoxBean");

         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         MemberSelectFragment3 selectFragment = new MemberSelectFragment3();
         Bundle b = new Bundle();
         b.putParcelableArrayList("checkBoxBean", groups);
         selectFragment.setArguments(b);
         transaction.add(R.id.container, selectFragment);
         transaction.commit();
      }
   }

   /**
    * onComplete still resets the bar to 0, but this override skips the base hide path.
    */
   @Override
   public void hideProgressBar() {
      // do nothing
   }

}
