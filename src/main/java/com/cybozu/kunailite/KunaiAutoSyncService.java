package com.cybozu.kunailite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.cybozu.kunailite.common.bean.SyncManager;
import com.cybozu.kunailite.common.callback.SyncCallback;
import com.cybozu.kunailite.common.constant.SyncType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.ErrorLogger;
import com.cybozu.kunailite.common.util.DateFormatter;
import com.cybozu.kunailite.common.util.NetworkHelper;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.common.util.PrefsHelper;
import com.cybozu.kunailite.logic.sync.SyncTask;

import java.util.TimeZone;

/**
 * 同期を管理するクラス。<br>
 * ServcieであるKunaiAutoSyncServiceを使い、SyncTaskでKunaiリソースの同期を行う。
 */
public class KunaiAutoSyncService extends Service implements SyncCallback {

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
			syncType = SyncType.MANUAL_SYNC - 1;
		}
		boolean runSync = false;
		// Only the auto type can set runSync here; for any other type it stays false and no sync
		// starts.
		if (syncType == SyncType.AUTO - 1) {
			//
			// WiFi通信のみで自動同期する設定
			//
			boolean isSyncExclusivelyViaWiFi = PrefsHelper.getBoolean("kunai_system_setting", "isAutoSyncExclusivelyViaWiFi", false, this);
			if (isSyncExclusivelyViaWiFi) {
				if (NetworkHelper.isWifiAvailable(this)) {
					runSync = true;
				}
			} else {
				//
				// 国外での同期が許可されていない場合はローミングを確認する
				//
				if (!String.valueOf(PrefsHelper.getInt("kunai_system_setting", "isGlobal", 0, this)).equals("1")) {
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
				if (String.valueOf(PrefsHelper.getInt("kunai_system_setting", "isForbid", 0, this)).equals("1")) {
					Long startTime = PrefsHelper.getLong("kunai_system_setting", "forbidStartTime", 0L, this);
					Long endTime = PrefsHelper.getLong("kunai_system_setting", "forbidEndTime", 0L, this);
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
		if (runSync && SyncManager.getInstance().isReady() && !syncRunning) {
			syncRunning = true;
			try {
				SyncTask syncTask = new SyncTask(this);
				// syncType is already the zero-based index into the sync targets.
				syncTask.execute(this, SyncType.getSyncTargets()[syncType]);
			} catch (KunaiException kException) {
				ErrorLogger.log(kException);
			}
			SyncManager.getInstance().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SyncManager.getInstance().unregister(this);
	}

	@Override
	public final void stopSync() {
		// Notifications are cleared and the service stopped only once SyncManager reports ready.
		if (SyncManager.getInstance().isReady()) {
			NotificationHelper.cancelSyncNotification(this);
			NotificationHelper.cancelPendingNotification(this);
			stopSelf();
		}
	}
}
