/*
 * Tracks which files are waiting to download or are downloading, for each AppType id, and starts
 * or cancels downloads by sending intents to FileDownloadService. download puts a file into
 * pending with a null placeholder when it sends the DOWNLOAD intent. register later attaches its
 * BaseDownloadTask, and markFinished removes the entry and reports whether anything is left. On
 * Android M and later without the storage write permission, download hands the request to a
 * DownloadPermissionCallback, which queues it once the permission is granted. All bookkeeping
 * methods synchronize on the singleton instance.
 */
package com.cybozu.kunailite.common.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.BaseDownloadTask;
import com.cybozu.kunailite.common.DownloadAction;
import com.cybozu.kunailite.common.FileDownloadService;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * ファイルダウンロードの進捗状況を把握するクラスです。
 */
public final class DownloadManager {

    private static DownloadManager instance;

    /**
     * The outer key is AppType.getId(), filled for every AppType in the constructor. The inner key
     * is the hashCode of the file's type name, and its value is the file's task, or null until
     * register runs. The field is package-private so that DownloadPermissionCallback can insert
     * placeholders.
     */
    final HashMap<Integer, HashMap<Integer, BaseDownloadTask>> pending;

    private DownloadManager() {
        final AppType[] applicationValues = AppType.values();
        final int applicationCount = applicationValues.length;
        this.pending = new HashMap(applicationCount);
        for (AppType type : applicationValues) {
            this.pending.put(type.getId(), new HashMap());
        }
    }

    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * ファイルをダウンロード待ちの一覧から外す
     *
     * @param featureId アプリのID
     * @param target ダウンロードするファイルアイテム
     * @return すべてのファイルがダウンロード完了している場合はtrue
     */
    public synchronized boolean markFinished(int featureId, FileItem target) {
        if (this.pending.containsKey(featureId)) {
            HashMap map = this.pending.get(featureId);
            // Removing an absent key does nothing, so finishing a file twice still just returns
            // the idle state.
            map.remove(target.getTypeName().hashCode());
        }
        return this.isIdle();
    }

    /**
     * ファイルをダウンロードを実行する
     *
     * @param context コンテキスト
     * @param feature アプリのID
     * @param target ダウンロードするファイルアイテム
     */
    public void download(Context context, AppType feature, FileItem target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionRequest.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final PermissionRequest permissionRequest = new PermissionRequest(context);
            permissionRequest.setCallback(new DownloadPermissionCallback(this, feature, target, context));
            permissionRequest.setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            permissionRequest.request();
            // The download is not started here; it depends entirely on the callback after the
            // permission result.
            return;
        }
        final int featureId = feature.getId();
        // A file that is already pending, with or without a task, is not sent to the service
        // again.
        if (this.isPending(featureId, target)) {
            return;
        }
        this.pending.get(featureId).put(target.getTypeName().hashCode(), null);
        final Intent intent = new Intent(context, FileDownloadService.class);
        intent.setAction(DownloadAction.DOWNLOAD.name());
        intent.putExtra("feature", featureId);
        intent.putExtra("target", target);
        context.startService(intent);
    }

    /**
     * 指定したファイルがダウンロード待ちの状態かどうか
     *
     * @param featureId アプリケーションID
     * @param target ダウンロードするファイル
     * @return ダウンロード待ちの状態の場合はtrue
     */
    public synchronized boolean isPending(int featureId, FileItem target) {
        return this.pending.containsKey(featureId) && this.pending.get(featureId).containsKey(target.getTypeName().hashCode());
    }

    /**
     * ダウンロード待ちのファイルにダウンロードタスクを登録する
     *
     * @param featureId アプリのID
     * @param target ダウンロードするファイルアイテム
     * @param task ダウンロードタスク
     * @return タスクを登録できた場合はtrue
     */
    public synchronized boolean register(int featureId, FileItem target, BaseDownloadTask task) {
        if (!this.isPending(featureId, target)) {
            return false;
        }
        final HashMap map = this.pending.get(featureId);
        // Only a null placeholder is filled, so a second register for the same file returns false
        // and keeps the first task.
        if (map.get(target.getTypeName().hashCode()) == null) {
            map.put(target.getTypeName().hashCode(), task);
            return true;
        }
        return false;
    }

    /**
     * すべてのファイルがダウンロード完了している状態か調べます。
     *
     * @return すべてのファイルがダウンロード完了している場合はtrue
     */
    public synchronized boolean isIdle() {
        int pendingCount = 0;
        for (Map.Entry<Integer, HashMap<Integer, BaseDownloadTask>> entry : this.pending.entrySet()) {
            // Example: two features with 1 and 0 entries give 1, so the manager is not idle;
            // placeholders count as well as tasks.
            pendingCount = entry.getValue().size() + pendingCount;
        }
        return pendingCount == 0;
    }

    /**
     * 接続中の通信タスクを取得する
     *
     * @param feature アプリのID
     * @param target ダウンロードするファイルアイテム
     *
     * @return 接続中の通信タスク
     */
    public synchronized BaseDownloadTask getPending(int feature, FileItem target) {
        if (this.pending.containsKey(feature)) {
            // Returns null both when the file is absent and when it is pending without a task yet.
            return this.pending.get(feature).get(target.getTypeName().hashCode());
        }
        return null;
    }

    /**
     * ダウンロード中のファイルをキャンセルする
     * @param context コンテキスト
     * @param target キャンセルするファイルアイテム
     * @param feature アプリケーションのID
     */
    public synchronized void cancel(Context context, FileItem target, int feature) {
        // Only sends the CANCEL intent; the pending entry stays until markFinished removes it.
        final Intent intent = new Intent(context, FileDownloadService.class);
        intent.setAction(DownloadAction.CANCEL.name());
        intent.putExtra("feature", feature);
        intent.putExtra("target", target);
        context.startService(intent);
    }
}
