/*
 * Keeps a process-wide list of Cancellable tasks so that they can all be cancelled at once; every
 * method synchronizes on the singleton.
 */
package com.cybozu.kunailite.common.task;

import com.cybozu.kunailite.common.async.Cancellable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 非同期タスク用のユーティリティクラスです。
 */
public final class TaskQueue {

    private static TaskQueue instance;

    private List tasks;

    private TaskQueue() {
        tasks = new ArrayList();
    }

    public static TaskQueue getInstance() {
        synchronized (TaskQueue.class) {
            if (instance == null) {
                instance = new TaskQueue();
            }
        }
        return instance;
    }

    /**
     * タスクを追加する
     *
     * @param task 追加するタスク
     */
    public synchronized void add(Cancellable task) {
        // Duplicates, judged by equals, are ignored, so each task is cancelled at most once per
        // cancelAll.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    /**
     * 保留中のタスクをすべてキャンセルする
     */
    public synchronized void cancelAll() {
        for (Iterator i = tasks.iterator(); i.hasNext(); ) {
            Cancellable task = (Cancellable) i.next();
            // Each task is cancelled with true and the list is then emptied, so tasks cancelled
            // here need no remove call.
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * タスクを保留中リストから削除
     *
     * @param task リストから削除するタスク
     */
    public synchronized void remove(Cancellable task) {
        if (tasks.contains(task)) {
            tasks.remove(task);
        }
    }
}
