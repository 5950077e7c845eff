package com.cybozu.kunailite.common.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cybozu.kunailite.common.task.ActivityStack;

/**
 * Keeps ActivityStack in step for every activity of the app, also for those that do not extend
 * one of the base activities (splash, permission, wake-up and password screens): pushed when
 * started, removed when destroyed, as the base activities do themselves.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
