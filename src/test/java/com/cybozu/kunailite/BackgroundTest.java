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

/** Background sync, services, widget, push, diagnostics against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {BackgroundTest.QueuedWork.class, BackgroundTest.WidgetHost.class})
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

    /** The home screen: an update sent for the widget's provider goes to each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends org.robolectric.shadows.ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(android.content.ComponentName provider, android.widget.RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        /** A partial update changes only what its views set in what each widget shows. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, android.widget.RemoteViews views) {
            for (int id : appWidgetIds) {
                views.reapply(org.robolectric.RuntimeEnvironment.getApplication(), getViewFor(id));
            }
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
            // An intent naming no class goes to the service whose filter takes it; one for another app leaves the app.
            android.content.pm.ResolveInfo to = i.getComponent() != null ? null : app.app.getPackageManager().resolveService(i, 0);
            String type = i.getComponent() != null ? i.getComponent().getClassName() : to != null ? to.serviceInfo.name : null;
            if (type != null && (i.getComponent() == null || i.getComponent().getPackageName().equals(app.app.getPackageName()))) {
                Robolectric.buildService(Class.forName(type).asSubclass(Service.class), i).create().startCommand(0, 1);
            }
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

    /** Mobile-view mode schedules the periodic sync (again after a reboot), whose run brings the server's changes; its settings' "Sync alarms" syncs the schedule; back to sync mode cancels the job. */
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
        // A reboot leaves no job; the boot broadcast arms it again.
        jobs.cancelAll();
        app.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.idle();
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

    /** The QA link points the access report at the stand-in; a successful sync then sends the report there. */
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

    /** The home-screen widget shows the next events; a row opens the event. */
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
        // The widget's sync button syncs the schedule, the widget showing it syncing meanwhile.
        server.put("event id=100 title=\"Kickoff moved\"");
        List<Boolean> syncing = new ArrayList<>();
        com.cybozu.kunailite.common.task.TaskPresenter.getInstance(app.app).addListener(p ->
                syncing.add(host.getViewFor(id).findViewById(R.id.wgt_sch_lst_syncing).getVisibility() == View.VISIBLE));
        widget.findViewById(R.id.wgt_sch_lst_refresh).performClick();
        app.idle();
        runWork(app, 1011104);
        assertEquals(Arrays.asList("Kickoff moved"), column(app, "schedule.db", "select col_title from tab_cb_schedule_events where col_master_id = 100"));
        assertTrue(syncing.toString(), syncing.contains(true));
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.wgt_sch_lst_refresh).getVisibility());
    }

    /** A network failure during a sync shows the error dialog with its code, and the sync history keeps it (a server fault: SyncTest). */
    @Test
    public void errorDialogForNetworkFailure() {
        AppDriver app = Connected.synced(server, "alice");
        server.stop();
        syncNow(app);
        assertTrue(app.screen(), app.screen().toLowerCase().matches("(?s).*\\[dialog\\].*error code:\n  cbmb_network_\\d+.*"));
        assertTrue(column(app, "base.db", "select col_summary from tab_cb_sync_histories where col_result = 2").toString().toLowerCase().contains("cbmb_network_"));
    }

    /** A message's attachment comes through the download service; the open thread, told by its broadcast, shows it done and opens it.
     *  Once expired, the cleanup job the download scheduled deletes it, and the thread offers it again. */
    @Test
    public void attachmentDownloaded() throws Exception {
        AppDriver app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("Release checklist");
        app.tap("checklist.txt");
        assertTrue(app.screen(), app.screen().contains("Downloading"));
        startService(app, Shadows.shadowOf(app.app).getNextStartedService());
        for (int i = 0; i < 30 && app.screen().contains("Downloading"); i++) {
            app.idle();
        }
        assertFalse(app.screen(), app.screen().contains("Downloading"));
        assertTrue(notices(app).toString(), notices(app).contains("checklist.txt has been downloaded."));
        java.io.File saved = saved("checklist.txt");
        assertEquals("- tests green\n- notes written\n- tag made", java.nio.file.Files.readString(saved.toPath()));
        // Opened: the viewer the device has for any file here is the app's own profile import.
        app.tap("checklist.txt");
        Intent view = app.current.getIntent();
        app.tap("OK");
        app.back();
        assertTrue(view.toString(), Intent.ACTION_VIEW.equals(view.getAction())
                && view.getData().toString().matches("content://com.cybozu.kunailite.fileprovider/.*/kunai/message/901_checklist.txt"));
        // The device's storage is mounted. The app's clock is the device's wall clock less the
        // zone's offset, not Robolectric's: the device set an hour west puts it an hour past the download.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-01:00"));
        try {
            fireJob(app, 10001);
            for (int i = 0; i < 30 && saved.exists(); i++) {
                app.idle();
            }
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        assertFalse(saved.toString(), saved.exists());
        assertTrue(column(app, "message.db", "select col_master_id from tab_cb_file_downloads").isEmpty());
        // The open thread, told by the job's broadcast, offers the file for download again.
        app.tap("checklist.txt");
        assertTrue(app.screen(), app.screen().contains("Downloading"));
    }

    /** With no log files, sending says so; file logging turned on writes the sync's log files, which are then shared. */
    @Test
    public void fileLoggingAndSendingLogs() throws Exception {
        AppDriver app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Settings");
        app.tap("Logs");
        app.tap("Send logs by mail");
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  No logs\n  There are no log files to send."));
        app.tap("Yes");
        app.tap("Record logs");
        assertTrue(((android.widget.CheckBox) app.current.findViewById(R.id.bs_cb_loggger)).isChecked());
        app.back();
        app.back();
        syncNow(app);
        app.tap("ic_drawer");
        app.tap("Settings");
        app.tap("Logs");
        java.io.File logs = new java.io.File(com.cybozu.kunailite.common.util.FileUtils.storageRoot + "kunai/log/logs_0");
        for (int i = 0; i < 10 && !logs.exists(); i++) {
            app.idle();
        }
        String written = java.nio.file.Files.readString(logs.toPath());
        assertTrue(written, written.contains("\tINFO:") && !written.contains("alice</"));
        // A mail app on the device takes the share.
        android.content.pm.ResolveInfo mailer = new android.content.pm.ResolveInfo();
        mailer.activityInfo = new android.content.pm.ActivityInfo();
        mailer.activityInfo.packageName = "com.example.mail";
        mailer.activityInfo.name = "com.example.mail.Compose";
        Shadows.shadowOf(app.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/octet-stream"), mailer);
        app.tap("Send logs by mail");
        Intent share = app.others.get(app.others.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertTrue(String.valueOf(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM)),
                String.valueOf(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM)).matches("\\[content://com.cybozu.kunailite.fileprovider/.*/kunai/log/logs_0]"));
        app.tap("Record logs");
        assertFalse(com.cybozu.kunailite.common.log.LoggerConfig.isEnabled(app.app));
    }

    /** A screen used counts in its usage log; the daily job, scheduled when the set-up app starts, sends the counts and clears them. */
    @Test
    public void usageCountsSentDaily() throws Exception {
        AppDriver app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Settings");
        android.content.SharedPreferences menu = app.app.getSharedPreferences("SlideMenuUsageLog", 0);
        assertTrue(menu.getAll().toString(), menu.contains("SlideMenuPersonalSetting"));
        // The app's process starts again, now set up.
        app.app.onCreate();
        fireJob(app, 100002);
        android.content.SharedPreferences sent = app.app.getSharedPreferences("FABRIC_DBSP", 0);
        for (int i = 0; i < 10 && sent.getLong("FABRIC_SENDED_TIME", 0) == 0; i++) {
            app.idle();
        }
        assertTrue(sent.getLong("FABRIC_SENDED_TIME", 0) > 0);
        assertTrue(menu.getAll().toString(), menu.getAll().isEmpty());
    }

    /**
     * A cloud account's first download registers the device for push, retried while the
     * server refuses; a new token registers again; a push for the account shows a notification.
     */
    @Test
    public void pushRegistrationAndMessages() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.cybozu.kunailite", "com.android.vending");
        server.stop();
        server = StubServer.start(0, "cloud");
        AppDriver.useStandIn(server);
        AppDriver app = new AppDriver();
        app.start();
        for (String t : ("allow,UUID,img_next,img_next,img_next,ok_bt,bs_btn_ok,bs_btn_next,bs_url=acme.s.cloud.example,bs_btn_next,"
                + "conn3dotcom_cbx_client_cert,conn3dotcom_editText_user=alice,conn3dotcom_editText_user_pwd=alice,conn3dotcom_btn_next").split(",")) {
            app.tap(t);
        }
        app.await("KunaiInitActivity");
        // A cloud account's first download goes to mobile-view mode.
        app.tap("btn_mobile_mode");
        Connected.await(app);
        app.await("MobileModeActivity");
        server.setPassword("alice", "changed");
        runWork(app, 100001);
        assertEquals(Arrays.asList(), server.deviceKeys("alice"));
        server.setPassword("alice", "alice");
        runWork(app, 100001);
        assertEquals(1, server.deviceKeys("alice").size());
        // The messaging library hands the app a new token.
        java.lang.reflect.Method starter = Class.forName("com.google.firebase.messaging.ServiceStarter").getDeclaredMethod("getInstance");
        starter.setAccessible(true);
        ((com.google.firebase.messaging.ServiceStarter) starter.invoke(null)).startMessagingService(app.app,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", server.deviceKeys("alice").get(0)));
        startService(app, Shadows.shadowOf(app.app).getNextStartedService());
        assertTrue(QueuedWork.WORK.get(100001).get(0).getBooleanExtra("is_token_changed", false));
        runWork(app, 100001);
        assertEquals(1, server.deviceKeys("alice").size());
        // A push for another account is dropped; one for this account shows a notification, whose tap opens its page in mobile-view mode.
        push(app, "bob");
        push(app, "alice");
        List<android.app.Notification> shown = Shadows.shadowOf(app.app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        assertEquals(notices(app).toString(), 1, notices(app).stream().filter("Release checklist"::equals).count());
        for (android.app.Notification n : shown) {
            if ("Release checklist".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
                n.contentIntent.send();
            }
        }
        app.follow();
        assertEquals("MobileModeActivity", app.current.getClass().getSimpleName());
        assertTrue(app.current.getIntent().getDataString(), app.current.getIntent().getDataString().endsWith("acme.s.cloud.example/g/message/view?thread=201"));
    }

    /** A high-priority push message as the device's push service delivers it: a broadcast to the app, whose receiver hands it to its messaging service. */
    private static void push(AppDriver app, String user) throws Exception {
        app.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.app.getPackageName()).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("google.message_id", "m-" + user).putExtra("user", user).putExtra("domain", "acme.cloud.example")
                .putExtra("abstract_url", "/g/message/view?thread=201").putExtra("title", "Messages").putExtra("body", "Release checklist"));
        app.idle();
        for (Intent started = Shadows.shadowOf(app.app).getNextStartedService(); started != null; started = Shadows.shadowOf(app.app).getNextStartedService()) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) {
                startService(app, started);
            }
        }
        app.idle();
    }

    /** The file the app saved in the device's storage under a name ending so. */
    private static java.io.File saved(String name) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new java.io.File(com.cybozu.kunailite.common.util.FileUtils.storageRoot).toPath())) {
            List<java.nio.file.Path> all = files.collect(java.util.stream.Collectors.toList());
            return all.stream().filter(f -> f.getFileName().toString().endsWith(name)).findFirst().orElseThrow(() -> new AssertionError(all.toString())).toFile();
        }
    }

    /** The texts of the status-bar notifications. */
    private static List<String> notices(AppDriver app) {
        List<String> texts = new ArrayList<>();
        for (android.app.Notification n : Shadows.shadowOf(app.app.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Runs a scheduled job as the system does: the job service, bound, starts with the job's parameters. */
    private static void fireJob(AppDriver app, int id) throws Exception {
        JobInfo job = app.app.getSystemService(JobScheduler.class).getPendingJob(id);
        assertNotNull("no job " + id, job);
        java.lang.reflect.Constructor<?> make = null;
        for (java.lang.reflect.Constructor<?> c : android.app.job.JobParameters.class.getDeclaredConstructors()) {
            make = c.getParameterCount() > 1 && c.getParameterTypes()[0] == android.os.IBinder.class ? c : make;
        }
        Object[] args = new Object[make.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = make.getParameterTypes()[i];
            args[i] = t == int.class ? (Object) (Arrays.asList(args).contains(id) ? 0 : id) : t == boolean.class ? (Object) false : null;
        }
        make.setAccessible(true);
        android.app.job.JobService service = (android.app.job.JobService) Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().bind().get();
        service.onStartJob((android.app.job.JobParameters) make.newInstance(args));
        app.idle();
        app.follow();
    }

    /** 'Sync now' as the user does it: the toolbar's drawer icon, then the menu's "Sync now". */
    private static void syncNow(AppDriver app) {
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
    }

    /** While the widget's sync runs its rows stay, and once done its sync button syncs again. */
    @Test
    public void widgetKeepsRowsAndSyncButton() throws Exception {
        AppDriver app = Connected.synced(server, "alice");
        org.robolectric.shadows.ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(app.app));
        // As on a device, a full update replaces what the home screen shows.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        int id = host.createWidget(ScheduleListWidget.class, R.layout.schedule_list_widget);
        List<String> rows = new ArrayList<>();
        com.cybozu.kunailite.common.task.TaskPresenter.getInstance(app.app).addListener(p ->
                rows.add(text(host.getViewFor(id), R.id.wgt_sch_lst_lineone_facility)));
        host.getViewFor(id).findViewById(R.id.wgt_sch_lst_refresh).performClick();
        app.idle();
        runWork(app, 1011104);
        assertTrue(rows.toString(), !rows.isEmpty() && !rows.contains(""));
        host.getViewFor(id).findViewById(R.id.wgt_sch_lst_refresh).performClick();
        app.idle();
        assertTrue(QueuedWork.JOBS.containsKey(1011104));
    }
}
