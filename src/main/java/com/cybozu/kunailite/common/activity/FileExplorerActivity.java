package com.cybozu.kunailite.common.activity;

import android.os.Bundle;

import androidx.fragment.app.j;
import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.FileChooserFragment;

public class FileExplorerActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        // The bundle is null only on first creation, so a recreated screen skips this block.
        if (savedInstanceState == null) {
            n0 ft = k().a();
            Bundle args = getIntent().getExtras();
            j fragment = new FileChooserFragment();
            fragment.i(args);
            ft.a(R.id.container, fragment);
            ft.a();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
