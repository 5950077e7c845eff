/*
 * Prepares each test's Robolectric sandbox before Robolectric's own setup runs. It prints uncaught
 * exceptions and makes the sandbox's test environment install the content providers. It then
 * clears the app's static singletons, flag, database caches and settings maps. All app classes are
 * reached by name through the sandbox's class loader, so the instrumented copies the test uses are
 * the ones reset.
 */
package com.cybozu.kunailite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/** Robolectric runner that creates the manifest's content providers before Application.onCreate, as Android does. */
public class ProvidersTestRunner extends RobolectricTestRunner {
    public ProvidersTestRunner(Class<?> testClass) throws InitializationError { super(testClass); }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Android's runtime reports an uncaught exception before the app's CrashHandler hands on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.println("Uncaught exception in thread " + t.getName());
            e.printStackTrace();
        });
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The method is looked up on the environment's own runtime class, and is called on it
        // reflectively.
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        // Both steps come before super.beforeTest, so the Application that call sets up sees
        // providers installed and no statics from an earlier test.
        reset(sandbox.getRobolectricClassLoader());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** A fresh app each test: Robolectric renews the Application and its files, not the statics that hold them. */
    private static void reset(ClassLoader loader) throws ReflectiveOperationException {
        String app = "com.cybozu.kunailite.";
        for (String field : new String[] {"common.bean.AppInfo.instance", "common.bean.DownloadQueue.instance",
                "common.task.TaskQueue.instance", "common.task.ActivityStack.instance", "common.task.DownloadManager.instance",
                "common.task.TaskPresenter.instance", "common.task.TaskPresenter.forwarder",
                "common.activity.ActivityTracker.instance", "crypto.KeyProvider.instance", "schedule.alarm.AlarmedStore.instance",
                "schedule.alarm.AlarmedStore.prefs", "common.task.AutoDeleteScheduler.instance",
                "address.contactsync.SyncSettings.instance", "address.contactsync.AccountSettings.instance",
                "base.ReportStatus.instance", "common.activity.BaseActivity.broadcastManager",
                "launcher.LaunchHelper.keyguardManager", "common.constant.Flags.enabled",
                "androidx.localbroadcastmanager.content.LocalBroadcastManager.mInstance"}) {
            // Entries starting with "androidx" are already full names; others get the app prefix,
            // e.g. "crypto.KeyProvider.instance" becomes
            // "com.cybozu.kunailite.crypto.KeyProvider.instance".
            String name = field.startsWith("androidx") ? field : app + field;
            // The text before the last dot names the class and the text after it names the field;
            // passing false loads the class without running its static initializers.
            Field f = Class.forName(name.substring(0, name.lastIndexOf('.')), false, loader)
                    .getDeclaredField(name.substring(name.lastIndexOf('.') + 1));
            f.setAccessible(true);
            // A null target works only because each listed field is static.
            f.set(null, null);
        }
        Object flag = Class.forName(app + "common.SingletonFlag", false, loader).getMethod("getInstance").invoke(null);
        flag.getClass().getMethod("setEnabled", boolean.class).invoke(flag, false);
        Class.forName(app + "common.database.cache.DatabaseManager", false, loader).getMethod("clearAll").invoke(null);
        // Each of the four named public static fields is cast to a Map and emptied.
        for (String m : new String[] {"services", "settings", "authSettings", "deviceSettings"}) {
            ((Map<?, ?>) Class.forName(app + "common.service.SettingsCache", false, loader).getField(m).get(null)).clear();
        }
    }
}
