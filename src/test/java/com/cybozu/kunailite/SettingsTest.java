package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stub.server.StubServer;

/** Personal and module settings against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /** The device's push service, which has given the app its token. */
    @Implements(com.google.firebase.iid.FirebaseInstanceId.class)
    public static class PushService {
        static final String TOKEN = "token-of-this-device";

        @Implementation
        protected String getToken() {
            return TOKEN;
        }
    }

    /** The system's job scheduler, keeping the work the app enqueues for a JobIntentService until its job runs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        public int enqueue(android.app.job.JobInfo job, android.app.job.JobWorkItem item) {
            WORK.add(item.getIntent());
            return schedule(job);
        }
    }

    @Rule
    public TestName test = new TestName();
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A device with a screen lock, as the screen-lock row asks.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        QueuedWork.WORK.clear();
        // Tests named cloud… run on a cloud account.
        boolean cloud = test.getMethodName().startsWith("cloud");
        server = cloud ? StubServer.start(0, "cloud") : StubServer.start(0);
        app = cloud ? Connected.cloudMobile(server, "alice") : Connected.synced(server, "alice");
        // Mobile-view mode's menu, or the drawer, opens the personal settings.
        app.tap(cloud ? "btn_settings" : "ic_drawer");
        app.tap("Settings");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences system() {
        return app.app.getSharedPreferences("kunai_system_setting", 0);
    }

    /** The hub's rows open their screens, and each switch is stored as the lock and the downloads read it. */
    @Test
    public void personalSettingsRowsOpenAndSave() {
        assertTrue(app.screen(), app.screen().contains("Connection settings\n  Alice Adams\n  Apps\n  Scheduler\n  Messages\n  E-mail\n  Workflow"));
        app.tap("Downloads");
        assertEquals("BaseDownloadSettingActivity", app.current.getClass().getSimpleName());
        app.tap("bs_cb_inline");
        app.back();
        assertTrue(system().getBoolean("auto_download", false));
        app.tap("Screen lock");
        // Turned, the screen shows its setting once.
        app.rotate();
        String lock = app.screen();
        assertEquals(lock, lock.indexOf("Lock the screen with a passcode"), lock.lastIndexOf("Lock the screen with a passcode"));
        app.tap("bs_cb_screen_lock");
        app.back();
        assertTrue(com.cybozu.kunailite.launcher.LaunchHelper.isScreenLockEnabled(app.app));
        app.tap("Logs");
        assertTrue(app.screen(), app.screen().contains("Record logs"));
        app.back();
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
    }

    /** Each module's settings open from the app list, save on leaving, and take a signature. */
    @Test
    public void moduleSettingsSaveAndSign() {
        String[][] modules = {{"Scheduler", "bs_lay_setting_sign"}, {"Messages", "Signature"}, {"E-mail", "Signature"}, {"Workflow", "Signature"}};
        for (String[] m : modules) {
            app.tap(m[0]);
            app.tap(m[1]);
            assertEquals("sign of " + m[0], "SignFragment", signScreen());
            app.tap("sign_txt=Regards, " + m[0]);
            app.tap("confirm_bar_ok");
            assertTrue(app.screen(), app.screen().contains("Regards, " + m[0]));
            app.back();
            assertEquals("MainActivity", app.current.getClass().getSimpleName());
        }
        app.tap("Bulletin board");
        assertEquals("MobileViewSettingActivity", app.current.getClass().getSimpleName());
        app.tap("is_app_on");
        app.back();
        // E-mail switched off, then on again, comes back to its place in the side menu
        for (int i = 0; i < 2; i++) {
            app.tap("ic_drawer");
            app.tap("Settings");
            app.tap("E-mail");
            app.tap("is_app_on");
            app.back();
        }
        app.tap("ic_drawer");
        androidx.recyclerview.widget.RecyclerView menu = app.current.findViewById(R.id.list_menu);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows.append(((android.widget.TextView) menu.getChildAt(i).findViewById(R.id.text)).getText()).append(',');
        }
        assertEquals("Settings,Favorites,Notifications,Scheduler,Messages,Workflow,E-mail,Space,Sync now,", rows.toString());
    }

    private String signScreen() {
        androidx.fragment.app.FragmentActivity a = (androidx.fragment.app.FragmentActivity) app.current;
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            return f.getClass().getSimpleName();
        }
        return a.getClass().getSimpleName();
    }

    /**
     * The background-sync settings are stored when left and shown again; mobile-view mode's
     * periodic sync then runs at the interval chosen.
     */
    @Test
    public void backgroundSyncSettings() {
        // The row is hidden in every login mode: the screen opens with the intent its handler builds.
        app.open(syncSettings());
        app.tap("Automatic sync interval");
        app.tap("1 hour");
        app.tap("Do not sync during set hours");
        app.tap("Hours without sync");
        app.tap("OK");
        app.tap("Sync while roaming");
        app.tap("Sync automatically only over Wi-Fi");
        app.back();
        app.open(syncSettings());
        assertTrue(app.screen(), app.screen().contains("Automatic sync interval\n  1 hour\n  Do not sync during set hours\n  Hours without sync\n"));
        for (int box : new int[] {R.id.bs_sync_not_allow, R.id.bs_sync_foreign, R.id.bs_auto_sync_exclusively_Via_wifi}) {
            assertTrue(((android.widget.CheckBox) app.current.findViewById(box)).isChecked());
        }
        app.back();
        app.app.getPackageManager().setInstallerPackageName("com.cybozu.kunailite", "com.android.vending");
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
        app.tap("ic_drawer");
        app.tap("Mobile mode");
        app.await("MobileModeActivity");
        android.app.job.JobInfo job = app.app.getSystemService(android.app.job.JobScheduler.class).getPendingJob(10003);
        assertEquals(60 * 60000L, job.getIntervalMillis());
    }

    /** Runs the work the app enqueued for its push registration, as the system does: on a worker thread. */
    private void runPushWork() throws Exception {
        java.lang.reflect.Method handle = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        android.app.Service service = org.robolectric.Robolectric.buildService(com.cybozu.kunailite.fcm.DotComRegisterService.class).create().get();
        List<Intent> work = new ArrayList<>(QueuedWork.WORK);
        QueuedWork.WORK.clear();
        for (Intent item : work) {
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, item);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            worker.start();
            while (worker.isAlive()) {
                app.idle();
            }
        }
    }

    /** On a cloud account the push switch unregisters the device's push key on the server, and registers it again. */
    @Test
    @Config(shadows = {PushService.class, QueuedWork.class})
    public void cloudPushOnOff() throws Exception {
        // The first download registered the device.
        runPushWork();
        assertEquals(Arrays.asList(PushService.TOKEN), server.deviceKeys("alice"));
        app.tap("Push notifications");
        assertTrue(((android.widget.CheckBox) app.current.findViewById(R.id.bs_cb_push_notification)).isChecked());
        app.tap("Receive push notifications");
        runPushWork();
        assertEquals(Arrays.asList(), server.deviceKeys("alice"));
        app.tap("Receive push notifications");
        runPushWork();
        assertEquals(Arrays.asList(PushService.TOKEN), server.deviceKeys("alice"));
        assertTrue(((android.widget.CheckBox) app.current.findViewById(R.id.bs_cb_push_notification)).isChecked());
    }

    private android.content.Intent syncSettings() {
        return new android.content.Intent(app.app, com.cybozu.kunailite.base.SyncSettingActivity.class).putExtra("isForward", true);
    }
}
