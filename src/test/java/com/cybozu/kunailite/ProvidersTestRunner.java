package com.cybozu.kunailite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        reset(sandbox.getRobolectricClassLoader());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** A fresh app each test: Robolectric renews the Application and its files, not the app's singletons. */
    private static void reset(ClassLoader loader) throws ReflectiveOperationException {
        for (String c : new String[] {"common.bean.AppInfo", "common.bean.DownloadQueue", "common.task.TaskQueue",
                "common.task.ActivityStack", "common.task.DownloadManager", "common.task.TaskPresenter",
                "common.activity.ActivityTracker", "crypto.KeyProvider", "schedule.alarm.AlarmedStore"}) {
            for (Field f : Class.forName("com.cybozu.kunailite." + c, false, loader).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        for (String m : new String[] {"services", "settings", "authSettings", "deviceSettings"}) {
            ((Map<?, ?>) Class.forName("com.cybozu.kunailite.common.service.SettingsCache", false, loader).getField(m).get(null)).clear();
        }
    }
}
