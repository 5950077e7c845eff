package com.cybozu.kunailite;

import static com.cybozu.kunailite.Connected.column;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;
import android.provider.ContactsContract;

import com.cybozu.kunailite.address.task.AddressLoadTask;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.mail.account.MailServiceProvider;
import com.cybozu.kunailite.message.notification.MessageNotifier;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.task.ScheduleRefreshTask;
import com.cybozu.kunailite.sync.scheduler.WorkflowSyncProvider;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.server.StubServer;

/** Synchronisation against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> ids(AppDriver app, String db, String table) {
        return column(app, db, "select " + (db.equals("workflow.db") ? "PETITION_ID" : "col_master_id") + " from " + table + " order by 1");
    }

    /** Start downloads every module's items of the user, showing its progress, records the run and opens the main screen. */
    @Test
    public void firstSyncStoresEveryModule() {
        AppDriver app = Connected.toInit(server, "alice");
        app.tap("btn_next");
        // the running step's progress line (e.g. "Syncing app settings") above the fixed note
        assertTrue(app.screen(), app.screen().matches("(?s).*downloads your data[^\n]*\n  [^\n]+\n  Syncing data from the server.*"));
        Connected.await(app);
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        assertEquals(1, app.app.getSharedPreferences("kunai_login_info", 0).getInt("init", 0));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), column(app, "base.db", "select col_master_id from tab_cb_users order by 1"));
        assertEquals(Arrays.asList("100", "101", "102", "105"), ids(app, "schedule.db", "tab_cb_schedule_events"));
        assertEquals(Arrays.asList("200", "201", "202"), ids(app, "message.db", "tab_cb_message_messages"));
        assertEquals(Arrays.asList("320", "321"), ids(app, "mail.db", "tab_cb_mail"));
        assertEquals(Arrays.asList("400", "401"), ids(app, "workflow.db", "kunai_workflow_petitions"));
        assertEquals(Arrays.asList("1:1:1", "1:2:1", "2:1:1", "2:2:1", "3:1:1", "3:2:1", "4:1:1", "4:2:1", "10:1:1", "10:2:1",
                "11:1:1", "11:2:1", "12:1:1", "12:2:1", "0:2:1"), history(app));
    }

    /** Installed from the app store, the first download can open mobile-view mode instead of the main screen. */
    @Test
    public void firstDownloadIntoMobileView() {
        org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.cybozu.kunailite", "com.android.vending");
        AppDriver app = Connected.toInit(server, "alice");
        app.tap("btn_mobile_mode");
        Connected.await(app);
        app.await("MobileModeActivity");
        assertEquals("MobileModeActivity", app.current.getClass().getSimpleName());
        assertEquals(3, app.app.getSharedPreferences("kunai_login_info", 0).getInt("init", 0));
    }

    /** "Sync now" in the side menu brings each module's change made on the server since the last sync. */
    @Test
    public void syncNowBringsTheServersChanges() {
        AppDriver app = Connected.synced(server, "alice");
        server.put("thread id=203 creator=2 to=1,2 subject=\"New plan\" body=Hello created=\"@0 08:00\"");
        server.put("event id=100 title=\"Kickoff moved\"");
        server.remove("mail", "321");
        server.put("wfrequest id=401 name=\"Laptop purchase\"");
        syncNow(app);
        assertEquals(Arrays.asList("200", "201", "202", "203"), ids(app, "message.db", "tab_cb_message_messages"));
        assertEquals(Arrays.asList("Kickoff moved"), column(app, "schedule.db", "select col_title from tab_cb_schedule_events where col_master_id = 100"));
        assertEquals(Arrays.asList("320"), ids(app, "mail.db", "tab_cb_mail"));
        assertEquals(Arrays.asList("Travel expenses", "Laptop purchase"), column(app, "workflow.db", "select TITLE from kunai_workflow_petitions order by PETITION_ID"));
    }

    /** The chain runs base, schedule, message, workflow, mail, address book, cache; a failing step is recorded and reported, the rest still run. */
    @Test
    public void chainReportsAFailingStepAndGoesOn() {
        AppDriver app = Connected.synced(server, "alice");
        server.injectFault("MessageGetThreadVersions", "GRN_MSG_99", "Message store unavailable");
        server.put("wfrequest id=401 name=\"Laptop purchase\"");
        syncNow(app);
        List<String> run = history(app).subList(15, history(app).size());
        assertEquals(Arrays.asList("1:1:1", "1:2:1", "2:1:1", "2:2:1", "3:1:1", "3:2:2", "4:1:1", "4:2:1", "10:1:1", "10:2:1",
                "11:1:1", "11:2:1", "12:1:1", "12:2:1", "0:2:2"), run);
        assertEquals(Arrays.asList("GRN_MSG_99", "GRN_MSG_99"), column(app, "base.db", "select col_summary from tab_cb_sync_histories where col_result = 2"));
        assertEquals(Arrays.asList("Laptop purchase"), column(app, "workflow.db", "select TITLE from kunai_workflow_petitions where PETITION_ID = 401"));
        assertTrue(app.screen().contains("[dialog]\n  Error\n  Message store unavailable\n  Error code:\n  GRN_MSG_99"));
    }

    /** The chain's rule: a module the server no longer offers is skipped and its local data cleared. */
    @Test
    public void moduleTheServerNoLongerOffersIsCleared() {
        AppDriver app = Connected.synced(server, "alice");
        server.put("application code=grn.schedule active=false");
        syncNow(app);
        assertEquals(Arrays.asList(), column(app, "schedule.db", "select col_master_id from tab_cb_schedule_events"));
        assertEquals(Arrays.asList("1:1:1", "1:2:1", "3:1:1", "3:2:1", "4:1:1", "4:2:1", "10:1:1", "10:2:1", "11:1:1", "11:2:1",
                "12:1:1", "12:2:1", "0:2:1"), history(app).subList(15, history(app).size()));
    }

    /** The first sync's error path: a failed base step stops the run and is reported; Start again then completes. */
    @Test
    public void failedFirstSyncStopsAndCanBeStartedAgain() {
        server.injectFault("BaseGetApplicationInformation", "GRN_BASE_99", "Directory unavailable");
        AppDriver app = Connected.synced(server, "alice");
        assertEquals(Arrays.asList("1:1:1", "1:2:2", "0:2:2"), history(app));
        assertTrue(app.screen().contains("Directory unavailable\n  Error code:\n  GRN_BASE_99"));
        app.tap("OK");
        app.tap("btn_next");
        Connected.await(app);
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
    }

    /** Each module's own sync (what its pull-to-refresh starts) brings an item added, one changed and one removed on the server. */
    @Test
    public void moduleSyncsBringAddedChangedAndRemovedItems() {
        AppDriver app = Connected.synced(server, "alice");
        sync(app, new ScheduleRefreshTask(app.current), "event id=106 type=normal public=public plan=Meeting title=Review"
                + " start=\"@1 14:00\" end=\"@1 15:00\" users=1 creator=2 created=@0", "event id=100 title=Moved", "-event 102");
        assertEquals(Arrays.asList("100 Moved", "101 Team standup", "105 Customer visit", "106 Review"),
                column(app, "schedule.db", "select col_master_id || ' ' || col_title from tab_cb_schedule_events order by 1"));
        sync(app, new MessageNotifier(app.current), "thread id=203 creator=2 to=1,2 subject=Plan body=Hi created=\"@0 08:00\"",
                "thread id=200 subject=Dinner", "-thread 202");
        assertEquals(Arrays.asList("200 Dinner", "201 Release checklist", "203 Plan"),
                column(app, "message.db", "select col_master_id || ' ' || col_subject from tab_cb_message_messages order by 1"));
        sync(app, new MailServiceProvider(app.current), "mail id=324 account=300 folder=inbox subject=Hello body=Hi"
                + " from=bob@example.com to=alice@example.com date=\"@0 06:00\"", "mail id=320 subject=Numbers", "-mail 321");
        assertEquals(Arrays.asList("320 Numbers", "324 Hello"),
                column(app, "mail.db", "select col_master_id || ' ' || col_subject from tab_cb_mail order by 1"));
        sync(app, new WorkflowSyncProvider(app.current), "wfrequest id=402 applicant=3 name=Training number=WF-0003 date=\"@0 08:00\""
                + " state=inprogress current=1 items=Course=Java", "wfstep id=415 request=402 order=1 name=Approval type=approval processors=1",
                "wfrequest id=401 name=Laptop", "-wfrequest 400");
        assertEquals(Arrays.asList("401 Laptop", "402 Training"),
                column(app, "workflow.db", "select PETITION_ID || ' ' || TITLE from kunai_workflow_petitions order by 1"));
    }

    /** A module's own sync, for the address book: turned on in its settings, its sync puts the user list and the personal cards into the device contacts, then brings a card added, changed and removed on the server. */
    @Test
    public void addressBookSyncBringsCardsToTheContacts() {
        AppDriver app = Connected.synced(server, "alice");
        app.open(new Intent(app.current, ModuleInfo.addressActivity));
        for (String t : "lay_is_sync_address,lay_is_sync_user_data,address_set_btn_ok,allow,Sync".split(",")) {
            app.tap(t);
        }
        Connected.await(app);
        assertEquals(Arrays.asList("500", "501"), column(app, "address.db", "select col_master_id from tab_cb_address_map order by 1"));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), column(app, "address.db", "select col_master_id from tab_cb_user_map order by 1"));
        sync(app, new AddressLoadTask(app.current), "card id=503 owner=1 subject=\"Ian Irving\" family=Irving given=Ian",
                "card id=500 subject=\"Frank Fisher\"", "-card 501");
        assertEquals(Arrays.asList("500", "503"), column(app, "address.db", "select col_master_id from tab_cb_address_map order by 1"));
        List<String> names = new java.util.ArrayList<>();
        try (android.database.Cursor c = app.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("Alice Adams", "Bob Brown", "Carol Clark", "Demo User", "Erin Evans", "Frank Fisher", "Ian Irving"), names);
    }

    /** A boot arms the reminder of a coming event again (5 minutes before it, the default). */
    @Test
    public void bootArmsRemindersAgain() {
        long start = (System.currentTimeMillis() / 60000 + 10) * 60000;
        server.put("event id=107 type=normal public=public plan=Meeting title=Call start=" + Instant.ofEpochMilli(start)
                + " end=" + Instant.ofEpochMilli(start + 1800000) + " users=1 creator=2 created=@0");
        AppDriver app = Connected.synced(server, "alice");
        ShadowAlarmManager alarms = shadowOf(app.app.getSystemService(AlarmManager.class));
        assertEquals(start - 300000, alarms.getNextScheduledAlarm().triggerAtTime);
        // A boot leaves no alarm set.
        ScheduleAlarmService.cancelAllAlarms(app.app);
        assertNull(alarms.getNextScheduledAlarm());
        app.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.idle();
        assertEquals(start - 300000, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    /** Changes the stand-in's data (a data-file line, or "-kind id" to remove), then runs one module sync to its end. */
    private void sync(AppDriver app, ModuleSyncTask task, String... changes) {
        for (String change : changes) {
            if (change.startsWith("-")) {
                server.remove(change.substring(1, change.indexOf(' ')), change.substring(change.indexOf(' ') + 1));
            } else {
                server.put(change);
            }
        }
        task.execute();
        Connected.await(app);
    }

    /** 'Sync now' as the user does it: the toolbar's drawer icon, then the menu's "Sync now". */
    private static void syncNow(AppDriver app) {
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
    }

    /** The sync history, "module:stage:result" a run step (stage 1 start, 2 end; result 1 success, 2 failure). */
    private static List<String> history(AppDriver app) {
        return column(app, "base.db", "select col_module || ':' || col_type || ':' || col_result from tab_cb_sync_histories order by _id");
    }
}
