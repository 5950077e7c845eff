/*
 * Adds a SignFragment built from the bs_mail_sign title and the MAIL prefix into the sync-progress
 * container on first creation only; hideProgressBar is a no-op.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.SignFragment;

/**
 * Activity to display the mail signature setting.
 */
public class MailSignActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // MessageFollowSignActivity builds the same fragment with bs_signature and the MESSAGE
            // prefix.
            ft.add(R.id.container, SignFragment.newInstance(R.string.bs_mail_sign, AppType.MAIL.getPrefix()));
            ft.commit();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
