/*
 * Reads and writes tab_cb_applications_info, usually joined with tab_cb_applications_setting (an
 * on/off flag per module id) and tab_cb_applications_icon_info (icon paths per module id and icon
 * type). An AppInfo is written with its title as the module id, its url as the module name, its
 * version code as the browser type and its position as the notification flag. The read methods
 * rebuild AppInfo the same way, so a returned title is a module id. Lists are sorted by the row's
 * _id, so insertion order sets display order and priority. Each query closes its cursor in a
 * finally block.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.base.model.IconInfo;
import com.cybozu.kunailite.base.model.ListMode;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ApplicationInfoDao extends BaseDao {

	public ApplicationInfoDao(SQLiteDatabase db) {
		super(db);
		// The queries below name their tables literally, so changing this value does not redirect
		// them; it only affects insertOrThrow here.
		this.tableName = "tab_cb_applications_info";
	}

	/**
	 * アプリケーション情報をテーブルへ登録する、登録に失敗した場合はExceptionが出る。
	 */
	public long insertEntry(AppInfo appInfo) {
		// packageName goes to col_url and description to col_available_feature; no method in this
		// class reads those two columns back.
		ContentValues values = new ContentValues();
		values.put("col_module_id", appInfo.getTitle());
		values.put("col_module_name", appInfo.getUrl());
		values.put("col_browser_type", appInfo.getVersionCode());
		values.put("col_url", appInfo.getPackageName());
		values.put("col_notification_support", appInfo.getPosition());
		values.put("col_available_feature", appInfo.getDescription());

		// insertOrThrow raises an SQLException on failure instead of returning -1; on success it
		// returns the new row id.
		return database.insertOrThrow(tableName, null, values);
	}

	@Override
	public long insert(Object obj) {

		// Any object that is not an AppInfo makes this cast throw a ClassCastException.
		AppInfo appInfo = (AppInfo) obj;
		return insertEntry(appInfo);
	}

	/**
	 * 対象のアプリケーションが有効に設定されているか判断
	 * 
	 * @param moduleId
	 * @return 有効なアプリケーションが1件以上ある場合true
	 */
	public boolean hasNoEnabledApp(String moduleId) {
		// The query runs while holding a lock on the class object, so calls from all
		// ApplicationInfoDao instances run one at a time; the other methods of this class do not
		// take this lock.
		synchronized (ApplicationInfoDao.class) {
			boolean result = false;
			Cursor cursor = null;

			// When aliases exist, any of them may match; e.g. aliases {"a","b"} build
			// "(app.col_module_id =? or app.col_module_id =?)" with the arguments {"a","b"}.
			String[] alias = AppTypeMatcher.resolveAliases(moduleId);
			String[] selectionArgs = null;
			StringBuffer buffer = new StringBuffer(
					"select app.col_module_id from tab_cb_applications_info app,tab_cb_applications_setting setting where setting.col_module_id=app.col_module_id and setting.col_on_off=1 and ");
			if (alias != null) {
				selectionArgs = new String[alias.length];
				buffer.append("(");
				for (int i = 0; i < alias.length; i++) {
					if (i > 0) {
						buffer.append(" or ");
					}
					buffer.append("app.col_module_id =?");
					selectionArgs[i] = alias[i];
				}
				buffer.append(")");
			} else {
				selectionArgs = new String[] {moduleId };
				buffer.append(" app.col_module_id =?");
			}

			try {
				cursor = database.rawQuery(buffer.toString(), selectionArgs);
				// result is true when no row joined to an enabled setting (col_on_off=1) was
				// found.
				result = KunaiCommonUtil.isCursorEmpty(cursor);
			} finally {
				KunaiCommonUtil.closeCursor(cursor);
			}
			// Inverts the emptiness flag: the method returns true when at least one id has an
			// enabled setting row.
			return !result;
		}
	}

	public boolean isNotificationSupported(String moduleId) {
		// Defaults to true, so a module with no row in the table counts as supporting
		// notification.
		boolean result = true;
		Cursor cursor = null;
		try {
			String sql = "SELECT col_notification_support FROM tab_cb_applications_info WHERE col_module_id = ? ";
			cursor = database.rawQuery(sql, new String[] {moduleId });
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				do {
					// If several rows share the id, the last row read decides; any stored value
					// other than 1 yields false.
					result = cursor.getInt(0) == 1;
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * 有効なアプリケーションの情報をアイコンパス付きで取得
	 */
	public List getAppsWithIcons() {
		List appInfos = null;
		Cursor cursor = null;

		// Each enabled module is joined to its small-mode icon; the left join keeps modules that
		// have no icon, with a null icon path.
		StringBuffer buffer = new StringBuffer(
				"select app.col_module_id,app.col_module_name,icon.col_icon_path ");
		buffer.append("from tab_cb_applications_info app,tab_cb_applications_setting setting ");
		buffer.append("left join tab_cb_applications_icon_info icon on ");
		buffer.append("icon.col_icon_type=");
		buffer.append(ListMode.SMALL.getCode());
		buffer.append(" and icon.col_module_id=app.col_module_id ");
		buffer.append("where setting.col_module_id=app.col_module_id ");
		buffer.append("and setting.col_on_off=1 ");
		// Only ids in the notification keyword list are matched, with one bound placeholder for
		// each keyword.
		ArrayList list = (ArrayList) AppTypeMatcher.getNotificationKeywords();
		int size = list.size();
		String[] selectionArgs = new String[size];
		buffer.append(" and (");
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(" or ");
			}
			buffer.append("app.col_module_id =?");
			selectionArgs[i] = (String) list.get(i);
		}
		buffer.append(")").append(" order by app._id asc");
		try {
			cursor = database.rawQuery(buffer.toString(), selectionArgs);
			// Returns null rather than an empty list when nothing matches.
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				appInfos = new ArrayList();
				do {
					AppInfo appInfo = new AppInfo();
					appInfo.setTitle(cursor.getString(0));
					appInfo.setUrl(cursor.getString(1));
					// Each AppInfo gets one IconInfo, whose path may be null, appended to the list
					// returned by getItems.
					List iconInfos = appInfo.getItems();
					IconInfo iconInfo = new IconInfo();
					iconInfo.setPath(cursor.getString(2));
					iconInfos.add(iconInfo);
					appInfo.setItems(iconInfos);
					appInfos.add(appInfo);
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return appInfos;
	}

	/**
	 * アプリケーションの一覧項目を取得
	 */
	public List getAppItems() {
		// Unlike the other list methods here, this one returns an empty list rather than null when
		// nothing is found.
		List moduleInfos = new ArrayList();
		Cursor cursor = null;
		try {
			// Both joins are left joins, so every application row appears whether or not it has a
			// setting row or an icon; rows are not filtered by col_on_off.
			String sql = "SELECT AppInfo.col_module_id, AppInfo.col_module_name, AppInfo.col_browser_type, AppIcon.col_icon_path, AppSetting.col_on_off, AppInfo.col_notification_support "
					+ "FROM tab_cb_applications_info AppInfo "
					+ "LEFT JOIN tab_cb_applications_setting AppSetting ON AppInfo.col_module_id = AppSetting.col_module_id "
					+ "LEFT JOIN tab_cb_applications_icon_info AppIcon ON ( AppInfo.col_module_id = AppIcon.col_module_id ) AND AppIcon.col_icon_type=? ";

			cursor = database.rawQuery(sql, new String[] { String.valueOf(ListMode.SMALL.getCode()) });
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				do {
					ModuleInfo moduleInfo = new ModuleInfo();
					String module = null;
					// A "grn." prefix is dropped before module types are compared, e.g.
					// "grn.schedule" becomes "schedule"; the key stored on the result keeps the
					// full id.
					if (cursor.getString(0).startsWith("grn.")) {
						module = cursor.getString(0).substring(4);
					} else {
						module = cursor.getString(0);
					}

					// Browser type 0 maps to group 1 and any other value to group 3; e.g. browser
					// type 2 gives 3.
					int menuMode = cursor.getInt(2) == 0 ? 1 : 3;

					LinkedHashMap mainModules = ModuleInfo.getMainModules();
					/*
					 * NOTIFICATION の場合スキップする
					 * ADDRESSは非通知設定の場合、フィルタリングする
					 */
					if (module
							.equals(ModuleType.NOTIFICATION
									.name().toLowerCase())) {
						// In a do-while loop, continue jumps to the moveToNext() condition, so a
						// skipped row still advances the cursor.
						continue;
					} else if (mainModules.containsKey(module)) {
						// An address row is dropped when its col_notification_support is 0.
						if (module.equals(ModuleType.ADDRESS.name()
								.toLowerCase())
								&& cursor.getInt(5) == 0) {
							continue;
						}
						/**
						 * mainModuleListの情報のみで表示情報を更新するため、的を絞る。
						 */
						ModuleInfo moduleInfoBean = (ModuleInfo) mainModules
								.get(module);
						// The browser-type group is set first and then replaced with 1 for
						// workflow, schedule and address, so those three end in group 1 whatever
						// their browser type.
						moduleInfoBean.setGroup(menuMode);
						/*
						 * WORKFLOW/SCHEDULE/ADDRESS は設定画面で一律メインメニュー扱いとする
						 */
						if (module.equals(ModuleType.WORKFLOW.name()
								.toLowerCase())
								|| module.equals(ModuleType.SCHEDULE.name()
										.toLowerCase())) {
							moduleInfoBean.setGroup(1);
						} else if (module
								.equals(ModuleType.ADDRESS.name().toLowerCase())) {
							moduleInfoBean.setGroup(1);
						}
						moduleInfoBean.setTitle(cursor.getString(1));
						moduleInfoBean.setKey(cursor.getString(0));
						moduleInfoBean.setIconPath(cursor.getString(3));
						cursor.getInt(4);

						moduleInfos.add(moduleInfoBean);
					} else {
						moduleInfo.setKey(cursor.getString(0));
						moduleInfo.setTitle(cursor.getString(1));
						moduleInfo.setGroup(menuMode);
						// For other modules, visible means col_notification_support is exactly 1.
						moduleInfo.setVisible(cursor.getInt(5) == 1);
						/*
						 * SPACE,CUSTOMAPP,REPORT,BULLETINは個別処理にする
						 */
						if (module.contains(ModuleType.BULLETIN.name()
								.toLowerCase())) {
							// Icons are chosen by substring, checked in this order; if an id
							// contains several of these words, the last match wins.
							moduleInfo.setIconRes(R.drawable.bulletin);
						}
						if (module.contains(ModuleType.REPORT.name()
								.toLowerCase())) {
							moduleInfo.setIconRes(R.drawable.multireport);
						}

						if (module.contains(ModuleType.CUSTOMAPP.name()
								.toLowerCase())) {
							moduleInfo.setIconRes(R.drawable.customapp);
						}

						if (module.contains(ModuleType.SPACE.name()
								.toLowerCase())) {
							moduleInfo.setIconRes(R.drawable.space);
						}
						moduleInfo.setIconPath(cursor.getString(3));
						cursor.getInt(4);
						/**
						 * ブラウザタイプが0以外の場合のみ一覧に追加する。
						 */
						if (menuMode == 3) {
							// Other modules are listed only when their browser type is non-zero
							// (group 3); rows with browser type 0 are built but dropped.
							moduleInfos.add(moduleInfo);
						}

					}
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return moduleInfos;
	}

	/**
	 * 通知に対応した有効なアプリケーションを取得する。
	 * 
	 * @param moduleId 空の場合は全件
	 * @param hasAppItems trueの場合アイコン情報も取得する
	 */
	public List getNotificationApps(String moduleId, boolean hasAppItems) {
		Cursor cursor = null;
		List appInfos = null;
		String[] selectionArgs = null;

		StringBuffer buffer = new StringBuffer("select app.col_module_id,app.col_module_name,app.col_browser_type,app.col_notification_support from tab_cb_applications_info app,tab_cb_applications_setting setting "
									+ "where setting.col_module_id=app.col_module_id "
									+ "and setting.col_on_off=1 "
									+ "and app.col_notification_support=1");

		// When androidx.core.app.h.e(moduleId) is false, the query is narrowed to that id;
		// otherwise selectionArgs stays null and every enabled, notification-capable application
		// is returned.
		if (!androidx.core.app.h.e(moduleId)) {
			buffer.append(" and app.col_module_id =?");
			selectionArgs = new String[] {moduleId };
		}

		buffer.append(" order by app._id asc");

		try {
			cursor = database.rawQuery(buffer.toString(), selectionArgs);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				// Created only once rows exist; when hasAppItems is true, it runs one extra icon
				// query per application.
				IconInfoTable iconInfoTable = new IconInfoTable(database);

				appInfos = new ArrayList();
				do {
					AppInfo appInfo = new AppInfo();
					appInfo.setTitle(cursor.getString(0));
					appInfo.setUrl(cursor.getString(1));
					appInfo.setVersionCode(cursor.getInt(2));
					appInfo.setPosition(cursor.getInt(3));
					if(hasAppItems){
					    // Icons are looked up by the title, which holds the module id read from
					    // column 0.
					    appInfo.setItems(iconInfoTable.findByModuleId(appInfo.getTitle()));
					}
					appInfos.add(appInfo);
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		// null when no row matched.
		return appInfos;
	}

	/**
	 * moduleIdsの中で、もっとも優先順位が高いmoduleIdを返す。
	 * テーブルの登録順が、優先順位になる。
	 * @param moduleIds
	 * @return 該当がない場合null
	 */
	public String findFirstModuleId(String[] moduleIds) {
		Cursor cursor = null;
		String moduleId = null;
		String[] selectionArgs = null;
		// Priority is table order: rows are sorted by _id and only the first is kept; e.g. for
		// {"b","a"}, where "a" was inserted earlier, the result is "a".
		StringBuffer buffer = new StringBuffer("select app.col_module_id from tab_cb_applications_info app where ");
		if (moduleIds != null) {
			selectionArgs = new String[moduleIds.length];
			for (int i = 0; i < moduleIds.length; i++) {
				if (i > 0) {
					buffer.append(" or ");
				}
				buffer.append("app.col_module_id =?");
				selectionArgs[i] = moduleIds[i];
			}
		} else {
			// A null array returns null before any query runs.
			return null;
		}

		buffer.append(" order by app._id asc");

		try {
			cursor = database.rawQuery(buffer.toString(), selectionArgs);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				// Only the first row is read, which is the matching id with the lowest _id.
				moduleId = cursor.getString(0);
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return moduleId;
	}
}
