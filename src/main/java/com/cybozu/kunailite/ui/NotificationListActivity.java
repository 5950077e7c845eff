/*
 * Notification list screen with the sliding menu. After the base setup, a NotificationListFragment
 * for the module named by the TRANS_KEY_NOTIFICATION_MODULE extra is added on first creation only;
 * on recreation the fragment manager restores it.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.NotificationListFragment;

public class NotificationListActivity extends NoTabBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState)
	{
        super.setupContent(savedInstanceState);
		if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment content = NotificationListFragment.newInstance(getIntent().getStringExtra("TRANS_KEY_NOTIFICATION_MODULE"));
			ft.add(R.id.container, content);
            ft.commitAllowingStateLoss();
        }
	}
}
