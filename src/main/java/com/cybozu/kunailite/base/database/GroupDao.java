/*
 * Looks up group display names in tab_cb_groups by master id; inserts come from MasterBaseDao.
 */
package com.cybozu.kunailite.base.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;

public class GroupDao extends MasterBaseDao {
	public GroupDao(SQLiteDatabase db) {
		super("tab_cb_groups", db);
	}
	
	public ArrayList getGroupsByIds(String[] ids){
		// An empty array returns null without querying.
		if (ids.length == 0) {
			return null;
		}
		Cursor cursor = null;
		ArrayList groups = null;
		try {
			StringBuilder builder = new StringBuilder("SELECT col_display_name,col_master_id FROM tab_cb_groups WHERE col_master_id IN (");
			// One placeholder per id, then the trailing comma is removed: three ids give "IN
			// (?,?,?)".
			for(int i=0;i<ids.length;i++){
				builder.append("?,");
			}
			builder.deleteCharAt(builder.length()-1);
			builder.append(")");
			cursor = database.rawQuery(builder.toString(), ids);

			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				groups = new ArrayList();
				do {
					CheckBoxBean checkBoxBean = new CheckBoxBean();
					checkBoxBean.setValue(cursor.getString(0));
					// Each bean holds the display name as its value and the master id as its key;
					// rows follow SQLite's order, not the order of ids, and ids that are not found
					// are simply absent.
					checkBoxBean.setKey(cursor.getString(1));
					groups.add(checkBoxBean);
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}
		// null when no id matched.
		return groups;
	}
}
