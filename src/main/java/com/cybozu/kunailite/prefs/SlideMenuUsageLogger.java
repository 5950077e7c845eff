/*
 * Records slide menu usage as key/value strings in the private file "SlideMenuUsageLog" through
 * one lazily created instance.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * スライドメニューの使用状況をロングする
 */
public class SlideMenuUsageLogger extends BaseUsageLog{
    private static SlideMenuUsageLogger instance;

    public static synchronized SlideMenuUsageLogger getInstance() {
        if (instance == null) {
            instance = new SlideMenuUsageLogger();
        }
        return instance;
    }

    public void record(String key, String value, Context context) {
        SharedPreferences slideMenuLog = context.getSharedPreferences("SlideMenuUsageLog", Context.MODE_PRIVATE);
        // commit blocks until written; a repeated key keeps only its latest value, and only keys
        // are later sent.
        slideMenuLog.edit().putString(key, value).commit();
    }
}
