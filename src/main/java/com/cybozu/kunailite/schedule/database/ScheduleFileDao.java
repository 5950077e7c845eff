/*
 * Stores the files attached to schedules and lists them together with their download state.
 * Several ExternalFileItem fields carry other data than their names suggest: mimeType holds the
 * schedule master id, displayName holds the file master id on insert, and contentType holds the
 * MIME type. listFilesForSchedule LEFT JOINs the download table on file master id, so files that
 * were never downloaded are still listed.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleFileDao extends BaseDao {

	public ScheduleFileDao(SQLiteDatabase database) {
		super(database);
		this.tableName = "tab_cb_schedule_file";
	}

	public long insertFile(ExternalFileItem item) {
		ContentValues values = new ContentValues();
		values.put("col_schedule_master_id", item.getMimeType());
		values.put("col_name", item.getName());
		values.put("col_size", Long.valueOf(item.getSize()));
		values.put("col_mime_type", item.getContentType());
		values.put("col_master_id", item.getDisplayName());
		return database.insert(tableName, null, values);
	}

	@Override
	public long insert(Object obj) {
		return insertFile((ExternalFileItem) obj);
	}

	public List listFilesForSchedule(String scheduleId) {
		// Stays null when the schedule has no files, so callers get null rather than an empty
		// list.
		ArrayList list = null;
		Cursor c = null;
		try {
			String sql = "select f.col_name,f.col_size,f.col_mime_type,f.col_master_id,df.col_status,df.col_downloaded_filepath from tab_cb_schedule_file as f LEFT JOIN tab_cb_file_downloads as df on f.col_master_id = df.col_master_id where f.col_schedule_master_id=?";
			c = database.rawQuery(sql, new String[] { scheduleId });
			if (!KunaiCommonUtil.isCursorEmpty(c)) {
				list = new ArrayList();
				do {
					ExternalFileItem item = new ExternalFileItem();
					item.setName(c.getString(0));
					// Downloads take the file name as the item's label.
					item.setLabel(c.getString(0));
					item.setSize(c.getLong(1));
					item.setContentType(c.getString(2));
					// The file master id (column 3) is put into path.
					item.setPath(c.getString(3));
					// Status 0 gives DEFAULT and 1 gives DOWNLOADING. Every other value gives
					// FINISHED, so 2 and -1 both map to FINISHED.
					int status = c.getInt(4);
					DownloadState settings = DownloadState.DEFAULT;
					if (status != 0) {
						if (status == 1) {
							settings = DownloadState.DOWNLOADING;
						} else {
							settings = DownloadState.FINISHED;
						}
					}
					item.setSettings(settings);
					// The local path is the downloaded-file directory column, followed by the
					// item's display name, an underscore and the file name.
					item.setFilePath((new StringBuilder())
							.append(c.getString(5)).append(
									item.getDisplayName()).append("_").append(
									item.getName()).toString());
					// Puts the schedule id back into mimeType, matching how insertFile reads that
					// field.
					item.setMimeType(scheduleId);
					list.add(item);
				} while (c.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(c);
		}
		return list;
	}

	/**
	 * The loop deletes all rows for each schedule id in turn. The for-update clause runs the
	 * delete after the body has read the next id. An empty list deletes nothing.
	 */
	public void deleteFilesForSchedules(List scheduleIds) {
		if (!KunaiCommonUtil.isCollectionEmpty(scheduleIds)) {
			String id;
			for (Iterator iterator = scheduleIds.iterator(); iterator.hasNext(); database
					.delete(tableName, "col_schedule_master_id=?",
							new String[] { id }))
				id = (String) iterator.next();

		}
	}

}
