/*
 * Ties MasterBaseDao's insert to the tab_cb_mygroups table.
 */
package com.cybozu.kunailite.base.database;

import android.database.sqlite.SQLiteDatabase;

public class MyGroupDao extends MasterBaseDao {
	public MyGroupDao(SQLiteDatabase db) {
		super("tab_cb_mygroups", db);
	}
}
