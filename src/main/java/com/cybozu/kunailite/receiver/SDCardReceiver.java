/*
 * Starts or stops the logger service when storage is mounted or unmounted, but only while
 * LoggerConfig reports logging enabled. Both paths call startService with an intent that differs
 * only in its action string, and the service acts on that string. Any other broadcast action is
 * ignored.
 */
package com.cybozu.kunailite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.KunaiLoggerService;
import com.cybozu.kunailite.common.log.LoggerConfig;

public final class SDCardReceiver extends BroadcastReceiver {
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		
		if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED) && LoggerConfig.isEnabled(context)) {
			
			context.startService(new Intent(context, KunaiLoggerService.class)
					.setAction("com.cybozu.kunailite.action.START_LOGGER"));
		} else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED) && LoggerConfig.isEnabled(context)) {
			
			final Intent stopIntent = new Intent(context, KunaiLoggerService.class);
			stopIntent.setAction("com.cybozu.kunailite.action.STOP_LOGGER");
			context.startService(stopIntent);
		}
		
	}
}
