/*
 * Lazily creates one shared instance and writes single string entries into the UsersUsageLog
 * preferences. Each write is committed before the method returns and overwrites any existing value
 * for the key.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;

/**
 * ユーザの利用ログを保持します。
 */
public class UsageLogPrefs extends BaseUsageLog {
    private static UsageLogPrefs instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UsageLogPrefs getInstance() {
        if (instance == null) {
            instance = new UsageLogPrefs();
        }

        return instance;
    }

    /**
     * ユーザの利用情報を保存します。
     */
    public void saveUsage(String key, String value, Context context) {
        context.getSharedPreferences("UsersUsageLog", Context.MODE_PRIVATE).edit()
               .putString(key, value)
               .commit();
    }
}
