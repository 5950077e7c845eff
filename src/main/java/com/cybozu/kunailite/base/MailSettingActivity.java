package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.j;
import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.MailSyncSettingFragment;

public class MailSettingActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        // Only on first creation. The intent extras go to the new fragment, and a recreated
        // activity gets the fragment back with its arguments.
        if (savedInstanceState == null) {
            final n0 ft = k().a();
            Bundle args = getIntent().getExtras();
            final j mailSyncFragment = new MailSyncSettingFragment();
            mailSyncFragment.i(args);
            ft.a(R.id.container, mailSyncFragment);
            ft.a();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
