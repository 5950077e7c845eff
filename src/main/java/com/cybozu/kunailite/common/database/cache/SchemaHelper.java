/*
 * Opens one DatabaseSchema's file at version 14. When the file is first created it runs the
 * schema's script. When the stored version is lower, it applies registered migration steps one
 * version at a time and passes itself in, so steps can use executeSqlScript and getContext.
 */
package com.cybozu.kunailite.common.database.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;
import com.cybozu.kunailite.common.database.migration.DbUpgradeStep;
import com.cybozu.kunailite.common.database.migration.MigrationRegistry;

public class SchemaHelper extends SQLiteOpenHelper {
    private final Context context;
    private final DatabaseSchema schema;

    public SchemaHelper(Context context, DatabaseSchema schema) {
        // SQLiteOpenHelper compares 14 with the version stored in the file to decide whether to
        // call onCreate or onUpgrade.
        super(context, schema.getName(), null, 14);
        this.context = context;
        this.schema = schema;
    }

    // Executes each ';'-separated statement of the script separately.
    public void executeSqlScript(SQLiteDatabase db, String sql) {
        // A ';' inside a string literal or a trigger body would cut a statement in two, so scripts
        // may use ';' only between statements. String.split drops trailing empty pieces, so a
        // final ';' adds no extra statement.
        String[] list = sql.split(";");
        for (String statement : list) {
            // This puts back the terminator that split removed.
            statement += ";";
            db.execSQL(statement);
        }
    }

    public String getSchemaName() {
        String name = "";
        if (schema != null) {
            name = schema.getName();
        }
        return name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeSqlScript(db, schema.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are keyed by the version they start from. Going from 12 to 14 runs the step for 12
        // and then the step for 13, and a version with no step is skipped.
        while (oldVersion < newVersion) {
            DbUpgradeStep step = MigrationRegistry.getMigration(oldVersion);
            if (step != null) {
                step.upgrade(this, db);
            }
            oldVersion++;
        }
    }

    public Context getContext() {
        return context;
    }
}
