package com.cybozu.kunailite;

import static com.cybozu.kunailite.Connected.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** Background sync, services, widget, push, diagnostics (jobs L, M, N, O, P) against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** L2: mobile-view mode schedules the periodic sync, whose run brings the server's changes; L4 "sync reminders"; back to sync mode cancels the job. */
    @Test
    public void periodicSyncInMobileMode() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.cybozu.kunailite", "com.android.vending");
        AppDriver app = Connected.synced(server, "alice");
        ((android.view.View.OnClickListener) app.current).onClick(null);
        app.idle();
        app.tap("Mobile mode");
        app.await("MobileModeActivity");
        JobScheduler jobs = app.app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(10003));
        server.put("thread id=203 creator=2 to=1,2 subject=\"New plan\" body=Hello created=\"@0 08:00\"");
        assertTrue(app.runJob(10003));
        Connected.await(app);
        assertEquals(Arrays.asList("200", "201", "202", "203"), column(app, "message.db", "select col_master_id from tab_cb_message_messages order by 1"));
        server.put("event id=100 title=\"Kickoff moved\"");
        app.tap("btn_settings");
        app.tap("Sync alarms");
        Connected.await(app);
        assertEquals(Arrays.asList("Kickoff moved"), column(app, "schedule.db", "select col_title from tab_cb_schedule_events where col_master_id = 100"));
        app.tap("btn_settings");
        app.tap("Back to sync mode");
        assertFalse(jobs.getPendingJob(10003) != null);
        app.await("MainActivity");
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
    }
}
