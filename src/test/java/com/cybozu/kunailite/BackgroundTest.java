package com.cybozu.kunailite;

import static com.cybozu.kunailite.Connected.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.cybozu.kunailite.forqa.TestToolService;
import com.cybozu.kunailite.widget.ScheduleListWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import stub.server.StubServer;

/** Background sync, services, widget, push, diagnostics (jobs L, M, N, O, P) against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BackgroundTest.QueuedWork.class)
public class BackgroundTest {

    /** The system's job scheduler, keeping the work the app enqueues for a JobIntentService until its job runs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Map<Integer, List<Intent>> WORK = new HashMap<>();
        static final Map<Integer, JobInfo> JOBS = new HashMap<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            WORK.computeIfAbsent(job.getId(), k -> new ArrayList<>()).add(item.getIntent());
            JOBS.put(job.getId(), job);
            return schedule(job);
        }
    }

    /** Runs an enqueued JobIntentService job as the system does: the service handles each work item on a worker thread. */
    private static void runWork(AppDriver app, int id) throws Exception {
        JobInfo job = QueuedWork.JOBS.remove(id);
        assertNotNull("no work for job " + id, job);
        Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
        java.lang.reflect.Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        for (Intent work : QueuedWork.WORK.remove(id)) {
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            worker.start();
            while (worker.isAlive()) {
                app.idle();
            }
        }
        app.idle();
        app.follow();
    }

    /** Starts a service as the system does for an intent sent to it, and the services it starts in turn. */
    private static void startService(AppDriver app, Intent intent) throws Exception {
        for (Intent i = intent; i != null; i = Shadows.shadowOf(app.app).getNextStartedService()) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
        }
        app.idle();
    }

    private static String text(View widget, int id) {
        TextView v = widget.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        QueuedWork.WORK.clear();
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
        app.tap("ic_drawer");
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

    /** M5: the QA link points the access report at the stand-in; a successful sync then sends the report there. */
    @Test
    public void accessReportAfterSync() throws Exception {
        AppDriver app = Connected.toInit(server, "alice");
        startService(app, new Intent(app.app, TestToolService.class)
                .putExtra("url", "kunai://accesslog?accessurl=" + server.baseUrl() + "/api/m&testMode=ON"));
        app.tap("btn_next");
        Connected.await(app);
        runWork(app, 101110);
        assertEquals(Arrays.asList("Android Garoon 5.0.0"), server.accessReports());
        try {
            startService(app, new Intent(app.app, TestToolService.class).putExtra("url", "kunai://test?action=force_a_crash"));
            org.junit.Assert.fail("no crash");
        } catch (RuntimeException e) {
            assertEquals("this is a test", e.getMessage());
        }
    }

    /** N1: the home-screen widget shows the next events; a row opens the event. */
    @Test
    public void widgetShowsNextEvents() throws Exception {
        AppDriver app = Connected.synced(server, "alice");
        org.robolectric.shadows.ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(app.app));
        int id = host.createWidget(ScheduleListWidget.class, R.layout.schedule_list_widget);
        View widget = host.getViewFor(id);
        assertTrue(text(widget, R.id.wgt_sch_lst_lineone_datetime), text(widget, R.id.wgt_sch_lst_lineone_datetime).endsWith(" 10:00 - " + text(widget, R.id.wgt_sch_lst_lineone_datetime).split(" ")[0] + " 11:00"));
        assertEquals("Room A", text(widget, R.id.wgt_sch_lst_lineone_facility));
        assertEquals("", text(widget, R.id.wgt_sch_lst_other_messages));
        widget.findViewById(R.id.wgt_sch_lst_lineone_layout).performClick();
        app.idle();
        app.follow();
        assertEquals("ScheduleDetailActivity", app.current.getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("Project kickoff"));
    }

    /** P4: a network failure during a sync shows the error dialog with its code, and the sync history keeps it (a server fault: SyncTest). */
    @Test
    public void errorDialogForNetworkFailure() {
        AppDriver app = Connected.synced(server, "alice");
        server.stop();
        syncNow(app);
        assertTrue(app.screen(), app.screen().toLowerCase().matches("(?s).*\\[dialog\\].*error code:\n  cbmb_network_\\d+.*"));
        assertTrue(column(app, "base.db", "select col_summary from tab_cb_sync_histories where col_result = 2").toString().toLowerCase().contains("cbmb_network_"));
    }

    /** C4 as the user does it: the toolbar's drawer icon, then the menu's "Sync now". */
    private static void syncNow(AppDriver app) {
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
    }
}
