/*
 * Links download progress from DownloadQueue to a ProgressView taken from KunaiApplication, and to
 * the loading state of the top activity in ActivityStack. The constructor registers the presenter
 * as a waiting CompleteListener and a ProgressForwarder as the queue's progress listener.
 * Completion therefore triggers refresh, and progress values reach setProgress. onStateChanged
 * advances the view, notifies each ProgressListener with the view's current progress and ends
 * loading.
 */
package com.cybozu.kunailite.common.task;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.cybozu.kunailite.common.KunaiApplication;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.event.CompleteListener;
import com.cybozu.kunailite.common.event.ValueListener;
import com.cybozu.kunailite.common.view.ProgressView;

import java.util.Vector;

/**
 * 非同期処理の完了前の状態を扱うクラスです。
 */
public final class TaskPresenter implements CompleteListener{

    static TaskPresenter instance;

    private static ValueListener forwarder;

    private ProgressView manager;

    private Vector<ProgressListener> listeners;

    private TaskPresenter(Context context) {
        this.manager = ((KunaiApplication)context.getApplicationContext()).getAppHelper();
        forwarder = new ProgressForwarder();
        this.listeners = new Vector();
        DownloadQueue.getInstance().addWaiting(this);
        DownloadQueue.getInstance().setProgressListener(forwarder);
    }

    public synchronized void addListener(ProgressListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(ProgressListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onComplete() {
        // Goes through the static instance, which is this object once getInstance has returned.
        instance.refresh();
    }

    /**
     * Only the first call uses its context; later calls return the existing instance and ignore
     * theirs.
     */
    public static synchronized TaskPresenter getInstance(Context context) {
        if (instance == null) {
            instance = new TaskPresenter(context);
        }
        return instance;
    }

    /**
     * 状態が変わったとき
     * @param query 反映する値を持つオブジェクト
     */
    public void onStateChanged(ItemQuery query) {
        this.manager.advance(query.getLimit(), query.getKeyword());

        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (ProgressListener listener : this.listeners) {
                listener.onProgress(this.manager.getProgress());
            }
        }
        // Runs after the listeners, so they see the progress before loading ends.
        this.setLoading(false);
    }

    /**
     * 新しい進捗を表示する
     *
     * @param activityView 表示を挿入するView
     */
    public void bindView(ViewGroup activityView) {
        if (activityView != null) {
            this.manager.attach(activityView);
        }
    }

    /**
     * Progress情報を更新します。
     */
    public void refresh() {
        // Detaches and resets the view before marking the top activity as loading.
        this.manager.detach();
        this.manager.reset();
        this.setLoading(true);
    }

    /**
     * 進捗状況をセットします。
     * @param progress 新しい進捗 0 ... max
     */
    public void setProgress(int progress) {
        this.manager.setMax(progress);
    }

    private void setLoading(boolean newState) {
        final Activity activity = ActivityStack.getInstance().top();
        // Only a top activity that implements Loadable is touched; with no activity or another
        // type, the call does nothing.
        if (activity == null || !(activity instanceof Loadable)) {
            return;
        }
        final Loadable loadable = (Loadable)activity;
        if ((newState && loadable.isLoading()) || (!newState && !loadable.isLoading())) {
            loadable.setLoading(newState);
        }
    }

    public int getProgress() {
        return this.manager.getProgress();
    }
}
