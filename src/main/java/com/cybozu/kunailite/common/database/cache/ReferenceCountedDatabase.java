/*
 * Counts the callers holding one SchemaHelper's database. acquire opens or reuses the writable
 * database and adds one, and release subtracts one and closes the helper when the count reaches
 * zero. Each acquire therefore needs exactly one matching release, and both methods lock the
 * instance so the count and the close stay in step.
 */
package com.cybozu.kunailite.common.database.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;
import com.cybozu.kunailite.common.exception.KunaiException;

import java.util.concurrent.atomic.AtomicInteger;

public final class ReferenceCountedDatabase {
    private final DatabaseSchema schema;
    private SchemaHelper helper = null;
    private AtomicInteger refCount;

    ReferenceCountedDatabase(Context context, DatabaseSchema schema) {
        this.schema = schema;
        helper = new SchemaHelper(context, schema);
        refCount = new AtomicInteger();
    }

    // Closes the helper once the last reference has been released.
    public synchronized void release() {
        // An extra release takes the count from 0 to -1 and still closes the helper; the reset
        // then keeps the count from staying negative.
        if (refCount.decrementAndGet() <= 0) {
            helper.close();
            refCount.set(0);
        }
    }

    public synchronized SQLiteDatabase acquire() throws KunaiException {
        SQLiteDatabase database;
        try {
            database = helper.getWritableDatabase();
            // The count goes up only after the open succeeds, so a failed acquire needs no
            // release.
            refCount.incrementAndGet();
        } catch (SQLException e) {
            // An open failure reaches callers as a KunaiException carrying a fixed code and the
            // database file name.
            KunaiException storeException = new KunaiException(e);
            storeException.setCode("cbmb_database_00002");
            storeException.setDetail(schema.getName());
            throw storeException;
        }
        return database;
    }
}
