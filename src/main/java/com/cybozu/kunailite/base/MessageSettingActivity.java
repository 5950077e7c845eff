package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.j;
import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.MessageSyncSettingFragment;

public class MessageSettingActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        // Only on first creation. The intent extras are handed to the new fragment, and after
        // recreation the manager restores the fragment with them.
        if (savedInstanceState == null) {
            final n0 ft = k().a();
            Bundle args = getIntent().getExtras();
            final j messageSyncFragment = new MessageSyncSettingFragment();
            messageSyncFragment.i(args);
            ft.a(R.id.container, messageSyncFragment);
            ft.a();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
