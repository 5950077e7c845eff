package com.cybozu.kunailite.forqa;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.h;

import com.cybozu.kunailite.base.ReportService;

public class TestToolService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			try {
				String accessURL = intent.getStringExtra("url");
				if (accessURL != null) {
					// This exact URL throws on purpose to test crash handling.
					if (accessURL.equalsIgnoreCase("kunai://test?action=force_a_crash")) {
						throw new RuntimeException("this is a test");
					}
					Uri uri = Uri.parse(accessURL);
					if (uri.getScheme().equalsIgnoreCase("kunai") && uri.getHost().equalsIgnoreCase("accesslog")) {
						String checkingURL = h.b((Object) uri.getQueryParameter("accessurl"));
						boolean isTestMode = h.b((Object) uri.getQueryParameter("testMode")).equalsIgnoreCase("ON");
						Intent reportIntent = new Intent(this, ReportService.class);
						reportIntent.setAction("com.cybozu.kunailite.report.set");
						reportIntent.putExtra("accessurl", checkingURL);
						reportIntent.putExtra("isTestMode", isTestMode);
						startService(reportIntent);
					}
				}
			} catch (Throwable e) {
				// Stop before rethrowing so that a failure does not leave the service running.
				stopSelf();
				throw e;
			}
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

}
