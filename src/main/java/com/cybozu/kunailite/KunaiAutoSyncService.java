package com.cybozu.kunailite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.constant.Feature;
import com.cybozu.kunailite.common.event.CompleteListener;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.DateFormatter;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.notify.NotificationCounter;

import java.util.TimeZone;

/**
 * 同期を管理するクラス。<br>
 * ServcieであるKunaiAutoSyncServiceを使い、SyncTaskでKunaiリソースの同期を行う。
 */
public class KunaiAutoSyncService extends Service implements CompleteListener {

	private int syncType;

	private boolean syncRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		syncRunning = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, as on a service restart, is handled as a manual sync request.
		if (intent != null) {
			syncType = intent.getIntExtra("syncType", 0);
		} else {
			syncType = Feature.ALL.ordinal();
		}
		boolean runSync = false;
		// Only the auto type can set runSync here; for any other type it stays false and no sync
		// starts.
		if (syncType == Feature.AUTO.ordinal()) {
			//
			// WiFi通信のみで自動同期する設定
			//
			boolean isSyncExclusivelyViaWiFi = androidx.core.app.h.a("kunai_system_setting", "isAutoSyncExclusivelyViaWiFi", false, this);
			if (isSyncExclusivelyViaWiFi) {
				if (androidx.core.app.h.b(this)) {
					runSync = true;
				}
			} else {
				//
				// 国外での同期が許可されていない場合はローミングを確認する
				//
				if (!String.valueOf(androidx.core.app.h.a("kunai_system_setting", "isGlobal", 0, this)).equals("1")) {
					//
					// ローミング中は同期しない
					//
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					// Returning here skips the sync entirely and leaves syncRunning unchanged.
					if ((networkInfo != null) && (networkInfo.isConnected())) {
						if (networkInfo.isRoaming()) {
							runSync = false;
							return;
						}
					}
					// ローミングでなければ以降の処理を継続
				}
				boolean isForbidden = false;
				//
				// ダウンロード禁止機能が有効かどうか
				//
				if (String.valueOf(androidx.core.app.h.a("kunai_system_setting", "isForbid", 0, this)).equals("1")) {
					Long startTime = getSharedPreferences("kunai_system_setting", 0).getLong("forbidStartTime", 0L);
					Long endTime = getSharedPreferences("kunai_system_setting", 0).getLong("forbidEndTime", 0L);
					// Both the default zone offset and DateFormatter's offset are removed before
					// comparing with the stored window.
					Long now = System.currentTimeMillis() - TimeZone.getDefault().getRawOffset() - DateFormatter.getOffset(); // タイムゾーンのオフセットを差し引く
					// An end before the start means the window wraps around, and both bounds are
					// exclusive. With start 100 and end 40, now 120 or 30 is forbidden but 70 is
					// not.
					if (endTime < startTime) {
						if ((now > startTime) || (now < endTime)) {
							isForbidden = true;
						}
					} else {
						if ((now > startTime) && (now < endTime)) {
							isForbidden = true;
						}
					}
				}
				if (!isForbidden) {
					runSync = true;
				} else {
					runSync = false;
				}

			}
		}
		// syncRunning keeps this instance from starting a second task while one is running.
		if (runSync && DownloadQueue.getInstance().isTasksEmpty() && !syncRunning) {
			syncRunning = true;
			try {
				NotificationCounter syncTask = new NotificationCounter(this);
				// syncType is already the zero-based index into the sync targets.
				syncTask.performSync(this, Feature.values()[syncType]);
			} catch (KunaiException kException) {
				Logger.warning(kException);
			}
			DownloadQueue.getInstance().addWaiting(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadQueue.getInstance().removeWaiting(this);
	}

	@Override
	public final void onComplete() {
		// Notifications are refreshed and the service stopped only once no download task is queued.
		if (DownloadQueue.getInstance().isTasksEmpty()) {
			NotificationHelper.updateStatusBarNotification(this);
			NotificationHelper.updateSyncStatus(this);
			stopSelf();
		}
	}
}
