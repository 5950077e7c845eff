/*
 * Lazily creates one shared instance and writes single string entries into the UsersDetailUsageLog
 * preferences, committing each write synchronously and overwriting any existing value for the key.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;

/**
 * ユーザの詳細な利用ログを保持します。
 */
public class DetailUsageLogPrefs extends BaseUsageLog {
    private static DetailUsageLogPrefs instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DetailUsageLogPrefs getInstance() {
        if (instance == null) {
            instance = new DetailUsageLogPrefs();
        }

        return instance;
    }

    /**
     * ユーザの利用情報を保存します。
     */
    public void saveDetailUsage(String key, String value, Context context) {
        context.getSharedPreferences("UsersDetailUsageLog", Context.MODE_PRIVATE).edit()
               .putString(key, value)
               .commit();
    }
}
