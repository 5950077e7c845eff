/*
 * Schedule edit screen that hosts a ScheduleEditFragment, added on first creation only.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.ScheduleEditFragment;

public class ScheduleEditActivity extends SyncProgressBarActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);
		
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle args = getIntent().getExtras();
            Fragment content = new ScheduleEditFragment();
            // The fragment always gets a Bundle: missing extras become an empty one, so its
            // arguments are never null when set here.
            if (null != args)
            {
            	content.setArguments(args);	
            }
            else 
            {
            	content.setArguments(new Bundle());
            }            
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
