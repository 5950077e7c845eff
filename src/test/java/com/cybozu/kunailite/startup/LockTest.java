package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.common.KunaiApplication;
import com.cybozu.kunailite.ui.SplashActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** After more than five minutes in the background the lock screen comes, and unlocking goes on. */
@RunWith(ProvidersTestRunner.class)
public class LockTest {

    @Test
    public void locksAfterFiveMinutesInBackgroundAndUnlocks() throws Exception {
        AppDriver app = new AppDriver();
        KunaiApplication application = (KunaiApplication) app.app;
        shadowOf(application.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(application.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The user turned the screen lock on in the settings.
        application.getSharedPreferences("kunai_system_setting", 0).edit().putBoolean("k_screen_lock_status", true).commit();

        // The app starts with its splash; it goes to the background and comes back within four minutes.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        inBackgroundFor(application, 4);
        while (shadowOf(application).getNextStartedActivity() != null) {
            // the splash's own permission request
        }
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertNull("not after four minutes", shadowOf(application).getNextStartedActivity());
        screen.pause().stop();
        inBackgroundFor(application, 6);
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create().start();

        Intent lock = shadowOf(application).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals("com.cybozu.kunailite.ui.SplashActivity.action.lock", lock.getAction());
        SplashActivity lockScreen = Robolectric.buildActivity(SplashActivity.class, lock).setup().get();
        // The device asks for its PIN; the right one unlocks and closes the lock screen.
        Intent prompt = shadowOf(lockScreen).getNextStartedActivityForResult().intent;
        assertNotNull(prompt);
        shadowOf(lockScreen).receiveResult(prompt, Activity.RESULT_OK, null);
        assertEquals(true, lockScreen.isFinishing());
        while (shadowOf(application).getNextStartedActivity() != null) {
            // the device's own PIN screen
        }
        other.pause().stop();
        other.start();
        assertNull("unlocked", shadowOf(application).getNextStartedActivity());
    }

    /** The app measures its time in the background by the wall clock: move its mark back. */
    private static void inBackgroundFor(KunaiApplication application, int minutes) throws Exception {
        Field mark = KunaiApplication.class.getDeclaredField("lastBackgroundTime");
        mark.setAccessible(true);
        mark.set(application, (long) mark.get(application) - TimeUnit.MINUTES.toMillis(minutes));
    }
}
