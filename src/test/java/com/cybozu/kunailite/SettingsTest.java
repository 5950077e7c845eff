package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** Personal and module settings (jobs K1–K8) against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A device with a screen lock, as the screen-lock row asks.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        server = StubServer.start(0);
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Settings");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences system() {
        return app.app.getSharedPreferences("kunai_system_setting", 0);
    }

    /** K1, K4, K5, K6: the hub's rows open their screens, and each switch is stored as the lock and the downloads read it. */
    @Test
    public void personalSettingsRowsOpenAndSave() {
        assertTrue(app.screen(), app.screen().contains("Connection settings\n  Alice Adams\n  Apps\n  Scheduler\n  Messages\n  E-mail\n  Workflow"));
        app.tap("Downloads");
        assertEquals("BaseDownloadSettingActivity", app.current.getClass().getSimpleName());
        app.tap("bs_cb_inline");
        app.back();
        assertTrue(system().getBoolean("auto_download", false));
        app.tap("Screen lock");
        app.tap("bs_cb_screen_lock");
        app.back();
        assertTrue(com.cybozu.kunailite.launcher.LaunchHelper.isScreenLockEnabled(app.app));
        app.tap("Logs");
        assertTrue(app.screen(), app.screen().contains("Record logs"));
        app.back();
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
    }

    /** K2, K8: each module's settings open from the app list, save on leaving, and take a signature. */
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
        app.tap("ic_drawer");
        androidx.recyclerview.widget.RecyclerView menu = app.current.findViewById(R.id.list_menu);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows.append(((android.widget.TextView) menu.getChildAt(i).findViewById(R.id.text)).getText()).append(',');
        }
        assertFalse(rows.toString(), rows.toString().contains("Bulletin board"));
    }

    private String signScreen() {
        androidx.fragment.app.FragmentActivity a = (androidx.fragment.app.FragmentActivity) app.current;
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            return f.getClass().getSimpleName();
        }
        return a.getClass().getSimpleName();
    }

    /**
     * K3: the background-sync settings are stored when left and shown again; mobile-view mode's
     * periodic sync then runs at the interval chosen.
     */
    @Test
    public void backgroundSyncSettings() {
        // The row is hidden in every login mode: its handler, as a tap on it would, starts the screen.
        app.current.findViewById(R.id.bs_lay_setting_sync).performClick();
        app.idle();
        app.follow();
        app.tap("Automatic sync interval");
        app.tap("1 hour");
        app.tap("Do not sync during set hours");
        app.tap("Hours without sync");
        app.tap("OK");
        app.tap("Sync while roaming");
        app.tap("Sync automatically only over Wi-Fi");
        app.back();
        app.current.findViewById(R.id.bs_lay_setting_sync).performClick();
        app.idle();
        app.follow();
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
}
