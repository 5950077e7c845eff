// Stand-in for the device's contacts provider ("com.android.contacts"), which Robolectric lacks:
// raw contacts, their data rows and groups, with the contacts, e-mail and raw-contact-entity views and the
// e-mail filter of recipient suggestions, kept in
// an in-memory SQLite database. Any change to a raw contact's data moves its version, as on a device.
package stub.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Contacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i);
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL" + data.toString().replaceAll("\\d+", "$0 TEXT") + ")");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                + " account_type TEXT, group_visible INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
        // One contact per raw contact, named by its structured name.
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id"
                + " AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name, CAST(r._id AS TEXT) AS lookup"
                + " FROM raw_contacts r WHERE r.deleted = 0");
        // The e-mail rows with their contact's id, lookup key and name (what a picked contact is read by).
        db.execSQL("CREATE VIEW emails AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, c.lookup AS lookup,"
                + " c.display_name AS display_name, d.data1 AS data1 FROM data d JOIN contacts c ON c._id = d.raw_contact_id"
                + " WHERE d.mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r._id AS contact_id, r.account_name,"
                + " r.account_type, r.version, r.deleted, d._id AS data_id, d.mimetype" + data.toString().replace(", ", ", d.")
                + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
        return true;
    }

    /** The table a URI names; a trailing number selects one row. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith("/data/emails/filter")) {
            // E-mail rows whose address or contact name starts with the typed text: _id, display_name, data1.
            String typed = (uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : "") + "%";
            return db.rawQuery("SELECT d._id AS _id, c.display_name AS display_name, d.data1 AS data1, 0 AS times_contacted"
                    + " FROM data d JOIN contacts c ON c._id = d.raw_contact_id WHERE d.mimetype = ? AND (d.data1 LIKE ?"
                    + " OR c.display_name LIKE ?)" + (sortOrder == null ? "" : " ORDER BY " + sortOrder),
                    new String[] {Email.CONTENT_ITEM_TYPE, typed, typed});
        }
        if (uri.getPath().equals("/data/emails")) {
            return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        if (table(uri).equals("data")) {
            touch("_id = ?", new String[] {String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        if (table(uri).equals("data")) {
            // before the change, while the selection still finds the rows
            touch(where, args);
        }
        return db.update(table(uri), values, where, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        if (table(uri).equals("data")) {
            touch(where, args);
        } else if (table(uri).equals("raw_contacts")) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        return db.delete(table(uri), where, args);
    }

    /** Moves the version of the raw contacts whose data rows match. */
    private void touch(String where, String[] args) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id IN (SELECT raw_contact_id FROM data"
                + (where == null ? "" : " WHERE " + where) + ")", args == null ? new String[0] : args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
