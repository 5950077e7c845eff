/*
 * Holds the arguments of a download that waits for the storage permission. Once all requested
 * permissions are granted, it runs the same pending check, placeholder insertion and
 * FileDownloadService DOWNLOAD intent as DownloadManager.download.
 */
package com.cybozu.kunailite.common.task;

import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.DownloadAction;
import com.cybozu.kunailite.common.FileDownloadService;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.util.permissons.PermissionCallback;

/**
 * パーミッションが付与された後にファイルダウンロードを開始するクラスです。
 */
class DownloadPermissionCallback extends PermissionCallback {

    final DownloadManager manager;
    final AppType feature;
    final FileItem target;
    final Context context;

    DownloadPermissionCallback(DownloadManager manager, AppType feature, FileItem target, Context context) {

        this.manager = manager;
        this.feature = feature;
        this.target = target;
        this.context = context;
    }
    /**
     * Denial and rationale requests do nothing, so the deferred download is dropped.
     */
    @Override
    public void onPermissionDenied(String s) {
    }

    @Override
    public void onRationaleNeeded(String s) {
    }

    @Override
    public void onAllGranted() {
        final int featureId = this.feature.getId();
        // Skips a file that became pending before the grant arrived, so it is not sent twice.
        if (this.manager.isPending(featureId, this.target)) {
            return;
        }
        // A null value marks the file as pending without a task until DownloadManager.register
        // fills it.
        this.manager.pending.get(featureId).put(target.getTypeName().hashCode(), null);

        final Intent intent = new Intent(this.context, FileDownloadService.class);
        intent.setAction(DownloadAction.DOWNLOAD.name());
        intent.putExtra("feature", featureId);
        intent.putExtra("target", this.target);
        this.context.startService(intent);
    }
}
