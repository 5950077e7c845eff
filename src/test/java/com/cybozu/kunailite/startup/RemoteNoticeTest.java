/*
 * Covers the remote notice path end to end: the scheduled refresh job, a run of the service that
 * fetches the configuration, and the notice dialog shown from it on a started activity. Ticking
 * the do-not-show-again box and dismissing stores the notice's version, after which showing
 * notices again brings no dialog up.
 */
package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.widget.CheckBox;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.R;
import com.cybozu.kunailite.remoteconfig.RemoteConfigHelper;
import com.cybozu.kunailite.remoteconfig.RemoteConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The refresh job fetches the remote configuration; its notices are shown until dismissed for good. */
@RunWith(ProvidersTestRunner.class)
public class RemoteNoticeTest {

    @Test
    public void refreshJobFetchesNoticesThatShowUntilDismissed() {
        AppDriver app = new AppDriver();
        JobInfo job = app.app.getSystemService(JobScheduler.class).getPendingJob(100003);
        assertEquals(RemoteConfigService.class.getName(), job.getService().getClassName());
        // Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
        assertEquals(6 * 60 * 60 * 1000L, job.getIntervalMillis());

        RemoteConfigService service = Robolectric.buildService(RemoteConfigService.class).create().get();
        // The job is started by hand with no parameters; idle then lets any work the service
        // posted finish before the app starts.
        service.onStartJob(null);
        app.idle();

        app.start();
        RemoteConfigHelper.showRemoteNotices(app.current);
        app.idle();
        assertTrue(app.screen(), app.screen().contains("Maintenance"));
        assertTrue(app.screen(), app.screen().contains("under maintenance on Sunday"));
        // Once a day at most, and never again once "do not show again" was ticked.
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.notice_do_not_show_again)).setChecked(true);
        ShadowDialog.getLatestDialog().dismiss();
        app.idle();
        // The dismissal stored version 1 of notice 1 under notice_1_version in
        // kunai_system_setting.
        assertEquals(1, app.app.getSharedPreferences("kunai_system_setting", 0).getInt("notice_1_version", 0));
        app.app.getSharedPreferences("kunai_system_setting", 0).edit().remove("remote_notice_1_version1").commit();
        RemoteConfigHelper.showRemoteNotices(app.current);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
