/*
 * Background worker that registers or unregisters the device's current FCM token with the server
 * for an account that arrives in the intent as a marshalled parcel. The intent action picks one of
 * four branches, and a failure re-enqueues the same intent under a retry action after a sleep.
 * Retries are tracked in the "fcm_retry" preferences under keys of the form action + "_" +
 * accountHash, each holding a failure count. A retry only goes ahead while its key exists, so
 * removing a key cancels retries that are already queued. A partial wake lock is held while each
 * work item runs.
 */
package com.cybozu.kunailite.fcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.h;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class DotComRegisterService extends JobIntentService {
    /**
     * Created once per service instance; it is acquired and released around each work item in
     * onHandleWork.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Every enqueue, including the re-enqueues from retryAfterDelay, uses job ID 100001, so all
     * work for this service shares one queue.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DotComRegisterService.class, 100001, work);
    }

    /**
     * The wake lock is only created here, not acquired.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getApplicationContext()
            .getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            "com.cybozu.kunailite.fcm.DotComRegisterService");
    }

    /**
     * Does nothing when the intent is null. Every branch runs inside the try, so the wake lock is
     * released even when a branch returns early or throws.
     */
    @SuppressLint("Wakelock")
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            try {
                wakeLock.acquire();
                String action = intent.getAction();
                // FCMからデバイストークンの更新指示があったかどうか
                boolean isTokenChanged = intent.getBooleanExtra("is_token_changed", false);
                byte[] accountBytes = intent.getByteArrayExtra("com.cybozu.kunailite.fcm.FCMAccountInfo");

                FCMAccountInfo accountInfo = null;
                Parcelable.Creator creator = FCMAccountInfo.CREATOR;
                // The byte extra holds the output of FCMAccountInfo.writeToParcel. The creator
                // must read the fields back in that same order.
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(accountBytes, 0, accountBytes.length);
                // unmarshall leaves the read position at the end of the data. Without this rewind,
                // createFromParcel would read past the data.
                parcel.setDataPosition(0);
                // ここは、creator 指定なら、parcel.readXXXということ
                Object createdFromParcel = creator.createFromParcel(parcel);
                parcel.recycle();
                accountInfo = (FCMAccountInfo) createdFromParcel;
                String deviceToken = FirebaseInstanceId.getInstance().getToken();
                if (accountInfo == null || h.e(deviceToken)) {
                    return;
                }
                // The token fetched at handling time replaces whatever deviceKey the parcel
                // carried, so a retry that runs after a token refresh sends the newer token.
                accountInfo.deviceKey = deviceToken;

                boolean success = false;
                // Each case is identified by its action string. Any other action falls to the
                // empty default, and only the wake lock is released.
                switch (action) {
                    // A fresh register removes the register retry keys of every account by prefix
                    // match. The unregister retry keys don't start with that prefix, so they are
                    // kept.
                    case "com.cybozu.kunailite.fcm.DotComRegisterService.register":
                        // サービスの初登録
                        Logger.info("new register:" + accountInfo.loginName);

                        // 既に登録違いアカウントの登録はリトライする必要が無いので、全てのリトライ予約情報を削除する
                        clearRetries("com.cybozu.kunailite.fcm.DotComRegisterService.register.retry");
                        if (isTokenChanged) {
                            Logger.info("new register_stop unregister" + accountInfo.loginName);
                            // デバイストークンの更新が発生した場合、トークン更新前のデバイストークンは削除する必要があるので
                            // unregisterリトライ用予約を削除しておく
                            removeRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry",
                                accountInfo.accountHash());
                        }
                        try {
                            success = accountInfo.registerDevice();
                        } catch (KunaiException e) {
                            Logger.warning(e);
                        }

                        // Changing the action both selects the register-retry limit in
                        // scheduleRetry and makes the re-enqueued intent run the retry case.
                        if (!success) {
                            // 登録に失敗した場合はリトライ予約を行う
                            intent.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.register.retry");
                            scheduleRetry(intent, accountInfo.accountHash());
                        }
                        break;

                    // The retry goes ahead only if the account saved in preferences still matches
                    // and the retry key has not been removed. Otherwise, or on success, control
                    // falls through and the key is deleted.
                    case "com.cybozu.kunailite.fcm.DotComRegisterService.register.retry":
                        FCMAccountInfo storedAccountInfo = FCMAccountInfo.load(this);
                        // Only the host of the stored base URL is compared, so a changed path or
                        // scheme alone doesn't stop the retry.
                        String storedDomain = Uri.parse(storedAccountInfo.baseUrl).getHost();

                        // リトライ時点で登録アカウントが変わっていたり、リトライ予約が削除されていたらリトライしない
                        if (accountInfo.matchesAccount(storedAccountInfo.loginName, storedDomain)
                            && hasRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.register.retry",
                                accountInfo.accountHash())) {
                            try {
                                success = accountInfo.registerDevice();
                            } catch (KunaiException e) {
                                Logger.warning(e);
                            }

                            // Breaking here skips the removal below, so the key and its count
                            // survive for the next attempt.
                            if (!success) {
                                Logger.info("retry_register:" + accountInfo.loginName);
                                // 登録に失敗した場合はリトライ予約を行う
                                scheduleRetry(intent, accountInfo.accountHash());
                                break;
                            }
                        }
                        Logger.info("Stop retry_register:" + accountInfo.loginName);
                        removeRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.register.retry",
                            accountInfo.accountHash());
                        break;

                    // Unregistering also drops every pending register retry, so a queued register
                    // cannot run after this.
                    case "com.cybozu.kunailite.fcm.DotComRegisterService.unregister":
                        Logger.info("unregister:" + accountInfo.loginName);
                        // 削除する場合は全てのSever登録リトライを一旦クリアする
                        clearRetries("com.cybozu.kunailite.fcm.DotComRegisterService.register.retry");

                        try {
                            success = accountInfo.unregisterDevice();
                        } catch (KunaiException e) {
                            Logger.warning(e);
                        }

                        // On failure the action is switched to the unregister retry action, and
                        // the retry is keyed by the same account hash.
                        if (!success) {
                            // 削除に失敗した場合はリトライ予約を行う
                            intent.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry");
                            scheduleRetry(intent, accountInfo.accountHash());
                        }
                        break;

                    // Unlike the register retry, this case checks only the retry key and not the
                    // account saved in preferences.
                    case "com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry":
                        Logger.info("retry_unregister:" + accountInfo.loginName);
                        if (hasRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry",
                            accountInfo.accountHash())) {
                            try {
                                success = accountInfo.unregisterDevice();
                            } catch (KunaiException e) {
                                Logger.warning(e);
                            }

                            if (!success) {
                                // 失敗した場合はリトライ予約を行う
                                scheduleRetry(intent, accountInfo.accountHash());
                                break;
                            }
                        }
                        Logger.info("Stop retry_unregister:" + accountInfo.loginName);
                        removeRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry",
                            accountInfo.accountHash());
                        break;

                    default:
                }
            } finally {
                // Any error from release is swallowed, so a release failure cannot replace an
                // exception thrown in the try block.
                try {
                    wakeLock.release();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Increments the failure count stored under action + "_" + accountHash, then either sleeps and
     * re-enqueues or gives up and deletes the key. commit writes synchronously, so the count is
     * stored before any re-enqueue.
     */
    private void scheduleRetry(Intent intent, int accountHash) {
        SharedPreferences prefs = getSharedPreferences("fcm_retry", MODE_PRIVATE);
        String actionKey = intent.getAction() + "_" + accountHash;
        // A missing key reads as -1, so the first failure stores 0. That 0 is also the multiplier
        // for the random part of the first delay.
        int retryCount = prefs.getInt(actionKey, -1);
        prefs.edit().putInt(actionKey, ++retryCount).commit();

        switch (intent.getAction()) {
            case "com.cybozu.kunailite.fcm.DotComRegisterService.register.retry":
                // The counts run 0 to 9, so up to ten register retries follow the first attempt.
                // The failure that stores 10 gives up. For unregister, the counts run 0 to 4,
                // giving five retries.
                if (retryCount < 10) {
                    retryAfterDelay(intent, retryCount);
                } else {
                    removeRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.register.retry", accountHash);

                    // When the register attempts are given up, the notification status is set to
                    // false, but only if the failing account is still the one saved in
                    // preferences.
                    FCMAccountInfo storedAccountInfo = FCMAccountInfo.load(this);
                    // notification未通知状態にする
                    if (accountHash == storedAccountInfo.accountHash()) {
                        FcmRegistrar.setNotificationStatus(this, false);
                    }
                }
                break;

            case "com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry":
                if (retryCount < 5) {
                    retryAfterDelay(intent, retryCount);
                } else {
                    removeRetryEntry("com.cybozu.kunailite.fcm.DotComRegisterService.unregister.retry", accountHash);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reports whether a retry key exists. Its count value is ignored.
     */
    private boolean hasRetryEntry(String action, int accountHash) {
        SharedPreferences prefs = getSharedPreferences("fcm_retry", MODE_PRIVATE);
        return prefs.contains(action + "_" + accountHash);
    }

    /**
     * Removes every key starting with the prefix, across all account hashes. The keys are
     * collected first and then removed through a single editor.
     */
    private void clearRetries(String actionPrefix) {
        SharedPreferences prefs = getSharedPreferences("fcm_retry", MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        ArrayList<String> removeKeys = new ArrayList<>();
        for (String key : all.keySet()) {
            if (key.startsWith(actionPrefix)) {
                removeKeys.add(key);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : removeKeys) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Deleting the key makes hasRetryEntry false, so any copy of the intent that is already queued
     * stops at its next run.
     */
    private void removeRetryEntry(String action, int accountHash) {
        getSharedPreferences("fcm_retry", MODE_PRIVATE)
            .edit().remove(action + "_" + accountHash).commit();
    }

    /**
     * Blocks the work thread for the delay, with the wake lock still held, and then queues the
     * same intent again.
     */
    private void retryAfterDelay(Intent intent, int retryCount) {
        // The delay grows with the retry count. For example, count 3 with a random value of 2000
        // gives 1500 + 6000 = 7500 ms. The longest register delay, at count 9, is 1500 + 2999 × 9
        // = 28491 ms.
        long delayMS = 1500 + (new Random().nextInt(3000) * retryCount);
        try {
            Thread.sleep(delayMS);
            // If the sleep is interrupted, this line is skipped: the intent is not re-enqueued,
            // and its retry key stays in place.
            enqueueWork(this, intent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
