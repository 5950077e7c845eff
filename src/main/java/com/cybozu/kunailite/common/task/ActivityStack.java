/*
 * Keeps a process-wide list of Activity objects, newest first, behind a lazily created singleton
 * whose methods all synchronize on that one instance. finishAll asks each listed activity to
 * finish but leaves the list as it is, so entries leave it only through remove.
 */
package com.cybozu.kunailite.common.task;

import android.app.Activity;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表示中のActivityを保持するクラスです。
 */
public final class ActivityStack {

    private static ActivityStack instance;
    /**
     * Index 0 holds the most recently pushed activity.
     */
    private final List activities = new ArrayList();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Activityを保存する
     * @param activity 保存するActivity
     */
    public synchronized void push(Activity activity) {
        if (activities.contains(activity)) {
            remove(activity);
        }
        // Together with the removal above, a re-pushed activity moves to the front rather than
        // appearing twice.
        activities.add(0, activity);
    }

    /**
     * 保存したActivityを削除する
     * @param activity 削除対象のActivity
     */
    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Activityが保存されていないかどうか
     * @return Activityがないとtrue
     */
    public synchronized boolean isEmpty() {
        return KunaiCommonUtil.isCollectionEmpty(activities);
    }

    /**
     * 保存されたActivity一覧の中で、先頭にあるActivityを返す。<br>
     * 保存されていない場合はnullを返す。
     * @return Activityが一つもない場合はnull
     */
    public synchronized Activity top() {
        return !isEmpty() ? (Activity) activities.get(0) : null;
    }

    /**
     * 保存したActivityをすべてfinishする
     */
    public synchronized void finishAll() {
        final Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            final Activity activity = (Activity) iterator.next();
            // Activities that are already finishing are skipped, so finish is not requested again
            // for them.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
