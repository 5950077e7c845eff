/*
 * Makes sure a placeholder entry exists for a schedule hour bucket inside the preferences file
 * named by key, reached through one lazily created shared instance.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 予定の時間帯ごとのキーを保持します。
 */
public class TimeSlotPrefs extends BaseUsageLog {
    private static TimeSlotPrefs instance;

    public static synchronized TimeSlotPrefs getInstance() {
        if (instance == null) {
            instance = new TimeSlotPrefs();
        }

        return instance;
    }

    /**
     * 時間帯のキーが未登録であれば空文字で登録します。
     */
    public void ensureTimeSlot(String key, int value, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String timeSlot;
        // Values below 2, negatives included, share ScheduleTimeSlot0-1; 2–3 and 4–5 share their
        // own buckets; 6 or more get a key of their own, for example 7 gives ScheduleTimeSlot7.
        if (value < 2) {
            timeSlot = "ScheduleTimeSlot0-1";
        } else if (value < 4) {
            timeSlot = "ScheduleTimeSlot2-3";
        } else if (value < 6) {
            timeSlot = "ScheduleTimeSlot4-5";
        } else {
            timeSlot = "ScheduleTimeSlot" + value;
        }
        if (timeSlot != null) {
            // An existing entry is never overwritten; only a missing one is written, as an empty
            // string.
            if (!preferences.contains(timeSlot)) {
                preferences.edit().putString(timeSlot, "").commit();
            }
        }
    }
}
