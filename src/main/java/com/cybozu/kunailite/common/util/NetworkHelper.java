package com.cybozu.kunailite.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Follows the connectivity broadcasts so that the sync policy knows whether Wi-Fi is up.
 */
public class NetworkHelper extends BroadcastReceiver {

    private static NetworkHelper receiver;

    private static boolean wifiAvailable;

    /**
     * Registers the receiver once per process, seeded with the current state.
     */
    public static synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new NetworkHelper();
            wifiAvailable = androidx.core.app.h.b(context);
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static boolean isWifiAvailable() {
        return wifiAvailable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        wifiAvailable = androidx.core.app.h.b(context);
    }
}
