/*
 * Sync store backed by the user map table; all behavior comes from SqliteAddressStore.
 */
package com.cybozu.kunailite.address.store.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * ユーザーマップのストア
 */
public final class UserMapStore extends SqliteAddressStore {

    public UserMapStore(SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_user_map";
    }
}
