/*
 * Firebase messaging service that starts device registration again when the FCM token changes, and
 * turns incoming data messages into notifications. A message is only shown when its user and
 * domain match the saved account. Tapping the notification opens MobileModeActivity at a URL built
 * from the saved server URL and the message's abstract_url.
 */
package com.cybozu.kunailite.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CertificateSettings;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.ui.MobileModeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class KunaiFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Runs only when FcmRegistrar reports that registration is possible and the notification
        // status allows it. The status is then set to true before the work is queued.
        if (FcmRegistrar.isRegistrable(this) && FcmRegistrar.getNotificationStatus(this, true)) {
            FcmRegistrar.setNotificationStatus(this, true);

            FCMAccountInfo accountInfo = FCMAccountInfo.load(this);

            Intent intent = new Intent();
            intent.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.register");
            // DotComRegisterService reads this extra back as a byte array and unmarshalls it with
            // FCMAccountInfo.CREATOR.
            intent.putExtra("com.cybozu.kunailite.fcm.FCMAccountInfo", h.a(accountInfo));
            // With this flag set, the register branch removes any pending unregister retry for the
            // same account hash.
            intent.putExtra("is_token_changed", true);
            DotComRegisterService.enqueueWork(this, intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String user = message.getData().get("user");
        String domain = message.getData().get("domain");
        FCMAccountInfo accountInfo = FCMAccountInfo.load(this);

        // 現在認証している環境である = idがマッチするときのみ通知
        if (accountInfo.matchesAccount(user, domain) && FcmRegistrar.getNotificationStatus(this, false)) {
            Intent launchIntent = new Intent(this, MobileModeActivity.class);
            String abstractUrl = message.getData().get("abstract_url");
            if (abstractUrl.startsWith("/")) {
                abstractUrl = abstractUrl.substring(1);
            }

            String url = KunaiCommonUtil.convertServiceUrl(
                new CertificateSettings(this).getUrl()
                , false);
            if (url.endsWith("/")) {
                url = url + abstractUrl;
            } else {
                url = url + "/" + abstractUrl;
            }
            // The data URI takes part in intent matching. Notifications with different URLs
            // therefore get separate PendingIntents, while a repeated URL reuses one, which
            // FLAG_UPDATE_CURRENT then updates.
            launchIntent.setData(Uri.parse(url));

            PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String body = message.getData().get("body");
            String title = message.getData().get("title");

            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(body);
            Notification not = NotificationHelper.createNotificationBuilder(this).setContentIntent(launchPendingIntent)
                .setSmallIcon(R.drawable.notification)
                .setContentText(body)
                .setStyle(style)
                .setTicker(this.getText(R.string.notification_title))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setColor(getResources().getColor(R.color.background_blue))
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

            // The notification id is taken from the hashCode of the new launch Intent. Posting
            // with an id that is already shown replaces that notification.
            int id = launchIntent.hashCode();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, not);
        }
    }
}
