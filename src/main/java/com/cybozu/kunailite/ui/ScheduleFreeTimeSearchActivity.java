/*
 * Free-time search screen. It hosts a FreeTimeSearchFragment without arguments, added on first
 * creation only.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.FreeTimeSearchFragment;

/**
 * 空闲时间表搜索画面
 */

public class ScheduleFreeTimeSearchActivity extends SyncProgressBarActivity {	
	
	 @Override
    protected void setupContent(Bundle savedInstanceState) 
	 {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment content = new FreeTimeSearchFragment();
            ft.add(R.id.container, content);
            ft.commitAllowingStateLoss();
        }
	 }	 
     /**
      * Empty, so hideProgressBar calls do nothing here.
      */
     @Override
     public void hideProgressBar() {
     }
}
