/*
 * Sync store backed by the address map table; all behavior comes from SqliteAddressStore.
 */
package com.cybozu.kunailite.address.store.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * アドレス帳マップのストア
 */
public final class AddressMapStore extends SqliteAddressStore {

    public AddressMapStore(SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_address_map";
    }
}
