/*
 * Runs one file request in the background for FileDownloadService and reports the result.
 * doInBackground builds an Attachment record from the FileItem, derives the file path through the
 * feature's AppHandler and saves the record. onPostExecute then marks it FINISHED and posts a
 * notification that opens the file. A false result or a cancel goes to notifyFailed, which deletes
 * the record and file and posts a fail or cancel notice. Each ending calls broadcastStatus, which
 * sends the outcome on the service's local broadcaster and stops the service when
 * DownloadManager.markFinished returns true.
 */
package com.cybozu.kunailite.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.app.AppFactory;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.bean.Attachment;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.async.Cancellable;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.dao.ItemRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.task.AutoDeleteScheduler;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.task.TaskQueue;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;

final class DownloadTask extends BaseDownloadTask implements Cancellable {
    /**
     * Index into AppType.values(); a value outside that range makes the constructor throw
     * ArrayIndexOutOfBoundsException.
     */
    private int feature;

    final FileDownloadService service;
    private ItemRepository downloadRecord;
    private FileItem target;

    /**
     * Joins TaskQueue only when the feature's handler reports enabled; notifyFailed removes it
     * under the same check.
     */
    DownloadTask(FileDownloadService service, int feature, FileItem target, PlaceholderToken token) {
        this.service = service;
        this.feature = feature;
        this.target = target;
        this.downloadRecord = new ItemRepository(AppType.values()[feature].getFactory().createHandler(service));
        if (AppType.values()[feature].getFactory().createHandler(service).isEnabled()) {
            TaskQueue.getInstance().add(this);
        }
    }

    /**
     * The state travels as its ordinal under "type", along with "feature" and "target"; the
     * broadcast is sent before stopSelf may end the service.
     */
    private void broadcastStatus(DownloadState downloadState) {
        Intent intent = new Intent("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished");
        intent.putExtra("feature", this.feature);
        intent.putExtra("target", this.target);
        intent.putExtra("type", downloadState.ordinal());
        this.service.localBroadcaster.sendBroadcast(intent);
        if (DownloadManager.getInstance().markFinished(this.feature, this.target)) {
            this.service.stopSelf();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            AppFactory factory = AppType.values()[this.feature].getFactory();
            AppHandler handler = factory.createHandler(this.service);
            String downloadPath = h.b("kunai_system_setting", "downloadPath", "kunai", this.service)
                    + h.b((Object) handler.getName());
            // The target's type name becomes the label; the same value later keys updateStatus and
            // deleteItem and sets the notification id and request code.
            Attachment attachment = new Attachment();
            attachment.setLabel(this.target.getTypeName());
            attachment.setLevel(1);
            attachment.setSignature(this.target.getLabel());
            attachment.setSize(this.target.getSize());
            attachment.setMimeType(this.target.getName());
            attachment.setLastModified(KunaiCommonUtil.getUtcNowMillis());
            attachment.setToken(downloadPath);
            attachment.setCount(this.feature);
            // The path is stored on the target so onPostExecute can open the file and notifyFailed
            // can delete it.
            String filePath = handler.transform(downloadPath, attachment.getSignature(), attachment.getLabel());
            this.target.setFilePath(filePath);
            this.downloadRecord.saveItem(attachment, filePath);
            factory.getTitle(this.service, this.target);
            return true;
        } catch (Exception e) {
            Logger.warning(e);
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        notifyFailed(false);
    }

    @Override
    protected void onPostExecute(Object obj) {
        Boolean success = (Boolean) obj;
        super.onPostExecute(success);
        if (success.booleanValue()) {
            try {
                // A failed status update is only logged; the notification and broadcast still
                // follow.
                this.downloadRecord.updateStatus(this.target.getTypeName(), DownloadState.FINISHED);
            } catch (KunaiException e) {
                Logger.warning(e);
            }
            AutoDeleteScheduler.getInstance().acquire();
            FileDownloadService fileDownloadService = this.service;
            // The notification id and the PendingIntent request code both come from the type
            // name's hash, tying them to that item.
            int hashCode = this.target.getTypeName().hashCode();
            Intent openFileIntent = FileUtils.createOpenIntent(this.service, this.target.getFilePath());
            NotificationHelper.postNotification(fileDownloadService, hashCode, buildNotification(android.R.drawable.stat_sys_download_done, R.string.common_downloaded, PendingIntent.getActivity(this.service, this.target.getTypeName().hashCode(), openFileIntent, 134217728)));
            broadcastStatus(DownloadState.FINISHED);
            return;
        }
        notifyFailed(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * All steps share one try, so a throw from deleteItem or deleteFile skips the notification,
     * the broadcast and the TaskQueue removal.
     */
    private void notifyFailed(boolean fail) {
        try {
            this.downloadRecord.deleteItem(this.target.getTypeName());
            FileUtils.deleteFile(this.target.getFilePath());
            FileDownloadService fileDownloadService = this.service;
            int hashCode = this.target.getTypeName().hashCode();
            int messageId = fail ? R.string.common_download_fail : R.string.common_download_cancel;
            Intent intent = new Intent();
            NotificationHelper.postNotification(fileDownloadService, hashCode, buildNotification(android.R.drawable.stat_sys_download_done, messageId, PendingIntent.getService(this.service, this.target.getTypeName().hashCode(), intent, 134217728)));
            broadcastStatus(DownloadState.DEFAULT);
            if (AppType.values()[this.feature].getFactory().createHandler(this.service).isEnabled()) {
                TaskQueue.getInstance().remove(this);
            }
        } catch (Exception e) {
            Logger.warning(e);
        }
    }

    /**
     * The message resource is used as a format string with the target's label as its argument.
     */
    private Notification buildNotification(int iconId, int messageId, PendingIntent pendingIntent) {
        return NotificationHelper.createNotificationBuilder(this.service).setSmallIcon(iconId).setContentText(String.format(this.service.getString(messageId), this.target.getLabel())).setContentIntent(pendingIntent).build();
    }
}
