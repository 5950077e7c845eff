/*
 * Service that turns DOWNLOAD and CANCEL intents, each carrying "feature" and "target" extras,
 * into DownloadTask runs. It acts only on items that DownloadManager reports pending. DOWNLOAD
 * puts the service in the foreground with a progress notification whose tap sends CANCEL for the
 * same item. CANCEL cancels the registered task. Tasks report back through localBroadcaster and
 * stop the service from DownloadTask.broadcastStatus.
 */
package com.cybozu.kunailite.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.util.NotificationHelper;

public class FileDownloadService extends Service {
    /**
     * Set in onCreate; DownloadTask sends its status broadcasts through it.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcaster;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.localBroadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return 3;
        }
        // Locks on the service so one command's pending check, registration and task start do not
        // interleave with another's.
        synchronized (this) {
            String action = intent.getAction();
            int feature = intent.getIntExtra("feature", -1);
            FileItem item = (FileItem) intent.getSerializableExtra("target");
            if (item != null && DownloadManager.getInstance().isPending(feature, item)) {
                if (action.equals(DownloadAction.DOWNLOAD.name())) {
                    Intent intentCancel = new Intent(this, FileDownloadService.class);
                    intentCancel.setAction(DownloadAction.CANCEL.name());
                    intentCancel.putExtra("feature", feature);
                    intentCancel.putExtra("target", item);
                    // The request code comes from the type name's hash, giving each item its own
                    // cancel PendingIntent.
                    PendingIntent pi = PendingIntent.getService(this, item.getTypeName().hashCode(), intentCancel, 134217728);
                    Notification notification = NotificationHelper.createNotificationBuilder(this).setSmallIcon(android.R.drawable.stat_sys_download).setContentText(String.format(getString(R.string.common_downloading), item.getLabel())).setContentIntent(pi).build();
                    notification.defaults = 1;
                    startForeground(12345, notification);
                    DownloadTask task = new DownloadTask(this, feature, item, null);
                    // The task runs only if DownloadManager accepts the registration.
                    if (DownloadManager.getInstance().register(feature, item, task)) {
                        task.execute(new Void[0]);
                    }
                } else if (action.equals(DownloadAction.CANCEL.name())) {
                    // cancel(true) leads to DownloadTask.onCancelled, which posts the cancel
                    // notice.
                    AsyncTask task2 = DownloadManager.getInstance().getPending(feature, item);
                    if (task2 != null) {
                        task2.cancel(true);
                    }
                }
            }
        }
        return 3;
    }

}
