/*
 * Keeps per-party alarm times in a private SharedPreferences file through one shared instance from
 * getInstance. The preferences handle is a static field filled lazily from whichever Context first
 * reaches any of the four accessors, so contexts passed later are not used for it. Reads give -1
 * for a missing key, and writes and clears commit before returning. The in-memory map from
 * getAlarmed is separate from the stored values.
 */
package com.cybozu.kunailite.schedule.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * アラーム済みの情報をSharedPreferencesの持つ、シングルトンインスタンスのオブジェクト
 */
public class AlarmedStore {

    /**
     * SharedPreferences
     */
    private static SharedPreferences prefs = null;

    /**
     * クラス唯一のインスタンス
     */
    private static AlarmedStore instance = null;

    /**
     * アラーム時間を保持するMap
     */
    private final Map alarmed = new HashMap();

    /**
     * コンストラクタ（シングルトンのためprivate）
     *
     */
    private AlarmedStore() {
    }

    /**
     * クラス唯一のインタンスを返す
     *
     * @return クラス唯一のインタンス
     */
    public synchronized static AlarmedStore getInstance() {
        // The class lock on getInstance keeps two threads from creating separate instances.
        if (instance == null) {
            instance = new AlarmedStore();
        }
        return instance;
    }

    /**
     * アラーム時間情報を保持するMapを取得する.
     *
     * @return アラーム時間情報を保持するMap
     */
    public Map getAlarmed() {
        return alarmed;
    }

    /**
     * SharedPreferncesの値を取得する。
     *
     * @param partyId キー
     * @param ctx     Service等のContext
     * @return アラーム時刻（存在しない場合は-1が返る）
     */
    public long getAlarmTime(final String partyId, final Context ctx) {
        if (prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE, and every accessor uses this same file name, so all
            // of them read and write one store.
            prefs = ctx.getSharedPreferences("alarmer_alarmed", 0);
        }
        final long defaultVal = -1L;
        return prefs.getLong(partyId, defaultVal);
    }

    /**
     * SharedPreferncesに存在するか判定する。
     *
     * @param partyId キー
     * @param ctx     Service等のContext
     * @return 存在する場合true
     */
    public boolean hasAlarm(final String partyId, final Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("alarmer_alarmed", 0);
        }
        // contains tells a stored -1 apart from an absent key, which getAlarmTime cannot do.
        return prefs.contains(partyId);
    }

    /**
     * SharedPreferncesに値を設定する。
     *
     * @param partyId   キー
     * @param alarmTime アラーム時刻
     * @param ctx       Service等のContext
     */
    public void setAlarmTime(final String partyId, final long alarmTime, final Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("alarmer_alarmed", 0);
        }
        // commit writes before returning, so a following getAlarmTime or hasAlarm call sees the
        // new value.
        prefs.edit().putLong(partyId, alarmTime).commit();
    }

    /**
     * SharedPreferncesの値をクリアする。
     *
     * @param ctx Service等のContext
     */
    public void clearAlarms(final Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("alarmer_alarmed", 0);
        }
        // Removes the entry of every party in this file, not just one key.
        prefs.edit().clear().commit();
    }
}
