/*
 * Posts and clears the app's status-bar notifications: one that sums up unread notices, and two
 * that show how many sync tasks are waiting or have failed. Each notice uses a resource id as its
 * notification id: R.string.notification_content for the unread notice, and the icon drawable for
 * each sync notice. Posting again therefore replaces the earlier notice of the same kind, and
 * cancelling by that id removes it. Every notice is built through createNotificationBuilder, which
 * uses the channel-aware constructor on Android 8.0 and later.
 */
package com.cybozu.kunailite.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.SyncStatus;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.receiver.KunaiRemoveNotificationReceiver;
import com.cybozu.kunailite.ui.NotificationListActivity;
import com.cybozu.kunailite.ui.PendingListActivity;

import java.util.ArrayList;

/**
 * 通知バーにアイコンを表示します。
 *
 */
public class NotificationHelper {

    /**
     * Notification.Builderを生成する
     *
     * @param context Context
     * @return Notification.Builderオブジェクト
     */
    public static Notification.Builder createNotificationBuilder(final Context context) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0以上ではNotificationChannelを利用する
            builder = new Notification.Builder(context, "Kunai_id");
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    /**
     * 通知メッセージの更新
     *
     * @param context Context
     */
    public static void updateStatusBarNotification(final Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // いったんステータスバーのアイコンを消す
        nm.cancel(R.string.notification_content);

        // Cancelling first means that when the setting is off, or nothing is unread, any old
        // notice stays removed; the setting counts as on when the key was never stored.
        SharedPreferences prefs = context.getSharedPreferences("NotificationList", Context.MODE_PRIVATE);
        boolean showNoti = prefs.getBoolean("show_noti_in_status_bar", true);

        if (!showNoti) {
            return;
        }

        // 未読件数の取得
        int unreadCount = 0;
        NotificationCounter notificationCounter = new NotificationCounter(context);
        try {
            // If counting fails, the error is logged and the count stays 0, so no notice is
            // posted.
            unreadCount = notificationCounter.countUnread();
        } catch (KunaiException e) {
            Logger.warning(e);
        }
        if (unreadCount <= 0) {
            // 未読件数が0の場合には何もせずに終了
            return;
        }

        // 通知ステータスのメッセージを生成
        Intent intent = new Intent(context, NotificationListActivity.class);
        // The request code matches the notice id, and FLAG_UPDATE_CURRENT updates an existing
        // matching pending intent with this intent's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                R.string.notification_content, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentText = String.format(context.getString(R.string.notification_content), unreadCount);
        Intent removeIntent = new Intent(context, KunaiRemoveNotificationReceiver.class);
        removeIntent.setClass(context, KunaiRemoveNotificationReceiver.class);
        // The delete intent tells the receiver when the user swipes the notice away.
        PendingIntent pendingRemoveIntent = PendingIntent.getBroadcast(context, R.string.notification_title,
                removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel(false) keeps the notice after it is tapped, and setWhen(0) gives it a
        // fixed timestamp.
        Notification n = createNotificationBuilder(context).setContentIntent(pendingIntent).setDeleteIntent(pendingRemoveIntent)
                .setSmallIcon(R.drawable.notification).setColor(context.getResources().getColor(R.color.background_blue))
                .setTicker(context.getText(R.string.notification_title)).setWhen(0).setAutoCancel(false)
                .setContentTitle(context.getText(R.string.notification_title)).setContentText(contentText).build();
        nm.notify(R.string.notification_content, n);
    }

    /**
     * 同期状態とその件数が変化したときに作業状況表示の更新を行う
     *
     * @param context Context
     */
    public static void updateSyncStatus(final Context context) {
        int errorCount = 0;
        int waitCount = 0;
        try {
            JobRepository rep = new JobRepository(context);
            // Despite the variable's name, this holds every SyncStatus value, so all tasks of each
            // app are fetched and then sorted below.
            SyncStatus[] errorStatusesArray = SyncStatus.values();
            ArrayList<TransferTask> syncStatusList = new ArrayList<>();
            // Only apps whose resource exists in the repository are queried.
            if (rep.existsResource(R.string.app_schedule)) {
                syncStatusList.addAll(rep.findByStatuses(AppType.SCHEDULE, errorStatusesArray));
            }
            if (rep.existsResource(R.string.app_message)) {
                syncStatusList.addAll(rep.findByStatuses(AppType.MESSAGE, errorStatusesArray));
            }
            if (rep.existsResource(R.string.app_workflow)) {
                syncStatusList.addAll(rep.findByStatuses(AppType.WORKFLOW, errorStatusesArray));
            }
            if (rep.existsResource(R.string.app_mail)) {
                syncStatusList.addAll(rep.findByStatuses(AppType.MAIL, errorStatusesArray));
            }
            // Tasks are split by status: for example, 2 Error, 1 ConnectionFailed and 4 others
            // give errorCount 3 and waitCount 4.
            for (TransferTask task : syncStatusList) {
                if (ErrorStatusFilter.isErrorStatus(task.getStatus())) {
                    errorCount++;
                } else {
                    waitCount++;
                }
            }
        } catch (KunaiException e) {
            // If a query throws, the counting loop never runs, both counts stay 0, and both sync
            // notices are cancelled below.
            Logger.warning(e);
        }

        // エラー表示について, エラーがない場合にはエラーアイコンを消す
        showSyncCount(context, R.drawable.common_statusbar_sync_wait, waitCount);
        showSyncCount(context, R.drawable.common_statusbar_sync_error, errorCount);
    }

    private static void showSyncCount(Context context, int icon, int count) {
        // The icon id doubles as the notice id, so the wait and error notices are separate and a
        // zero count cancels only its own notice.
        if (count > 0) {
            // Request code 0 and the same target intent mean both sync notices share one pending
            // intent to the pending-list screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, PendingListActivity.class), 0);
            String contentText = String.format(context.getString(R.string.notification_pending_content), count);

            Notification n = createNotificationBuilder(context).setSmallIcon(icon).setContentText(contentText)
                    .setTicker(context.getText(R.string.notification_title)).setWhen(1).setContentIntent(pendingIntent).build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(icon, n);
        } else {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(icon);
        }
    }

    /**
     * Posts a prebuilt notice under the caller's id; using the same id again replaces the earlier
     * notice.
     */
    public static void postNotification(Context context, int id, final Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * Removes the notice posted under this id.
     */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
