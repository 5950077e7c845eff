package com.cybozu.kunailite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.cybozu.kunailite.common.constant.AlarmOperationType;
import com.cybozu.kunailite.common.constant.Feature;
import com.cybozu.kunailite.common.policy.SyncPolicy;
import com.cybozu.kunailite.common.util.NetworkHelper;

/**
 * 同期用タイマーを管理する
 *
 */
public class KunaiSyncTimerManageService extends Service {

	private final int defaultPeriod = 60 * 1000;

	// 同期間隔
	private int periodMillis;

	private AlarmManager alarmManager = null;

	private PendingIntent syncIntent = null;

	private long lastSyncTime;

	private boolean bootTriggered;

	private int alarmOperationType;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SyncPolicy.init(this);
		NetworkHelper.register(this);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (androidx.core.app.h.a("kunai_login_info", "init", 0, this) == 0) {
			// 初回ログイン前であればサービスを終了する
			stopSelf();
		} else {
			periodMillis = (int) getSharedPreferences("kunai_system_setting", 0).getLong("profilePeriodTime", 30L);
			// The stored value is in minutes; the default of 30 gives 30 * 60000 = 1,800,000 ms.
			periodMillis *= defaultPeriod;
			lastSyncTime = getSharedPreferences("kunai_preferences", 0).getLong("lastSyncTime", 0L);
			alarmOperationType = -1;
			if (intent != null) {
				alarmOperationType = intent.getIntExtra("syncAlarmOperationType", -1);
			}
			long triggerAt = 0L;
			// On boot triggerAt stays 0, so the first alarm is already due and fires at once.
			if (alarmOperationType == AlarmOperationType.BOOT.ordinal()) {
				bootTriggered = true;
			} else if (alarmOperationType == AlarmOperationType.MANUAL_SYNC.ordinal()) {
				// 同期ボタンが押されたので、基準時間にポーリング間隔をプラスするのみとする
				triggerAt = SystemClock.elapsedRealtime() + periodMillis;
				bootTriggered = false;
			} else {
				// Other starts schedule from the stored last sync time.
				triggerAt = lastSyncTime + periodMillis;
				bootTriggered = false;
			}

			if (periodMillis > 0) {
				// 同期間隔ごとに自動同期を繰り返す
				setSyncIntent(Feature.AUTO.ordinal() + 1);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, periodMillis, syncIntent);
			} else {
				if (bootTriggered) {
					//
					// 端末起動時に実行された場合は、即時一回同期する
					//
					if (SyncPolicy.isAllowed()) {
						setSyncIntent(Feature.AUTO.ordinal() + 1);
						// periodMillis is zero or less here, so the trigger time is already past
						// and the alarm fires once, immediately.
						alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, periodMillis, syncIntent);
					}
				} else {
					// 自動ポーリングが不許可の場合は全てのSyncIntentをキャンセルする
					setSyncIntent(Feature.AUTO.ordinal() + 1);
					alarmManager.cancel(syncIntent);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (syncIntent != null) {
			alarmManager.cancel(syncIntent);
		}
	}

	/**
	 * SyncIntentを設定する。
	 *
	 * @param syncType
	 *            同期種別
	 */
	private void setSyncIntent(int syncType) {
		Intent intent = new Intent(this, KunaiAutoSyncService.class);
		intent.putExtra("syncType", syncType - 1);
		// Extras are not part of PendingIntent matching; with flags 0 an existing intent keeps its
		// original extras. The type is stored minus one to match KunaiAutoSyncService's indexing.
		syncIntent = PendingIntent.getService(this, 0, intent, 0);
	}

}
