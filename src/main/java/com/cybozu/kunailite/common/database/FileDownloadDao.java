/*
 * Tracks downloaded attachments in tab_cb_file_downloads, using the Attachment bean as the carrier
 * for both writes and reads. insert records a new download with its status taken from the bean and
 * a downloaded time of 0, updateStatus later sets the state and time by master id, and the queries
 * read rows back by master id, by finished state or by downloaded time. Download state is stored
 * as the DownloadState ordinal, so reordering that enum's constants changes the meaning of rows
 * already stored.
 */
package com.cybozu.kunailite.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.Attachment;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadDao extends BaseDao {

    /**
     * Updates every row that shares masterId, not just one, and writes the state's ordinal
     * together with dateTime.
     */
    public void updateStatus(DownloadState state, String masterId, long dateTime) {

        ContentValues values = new ContentValues();
        values.put("col_status", Integer.valueOf(state.ordinal()));
        values.put("col_downloaded_datetime", Long.valueOf(dateTime));
        this.database.update(this.tableName, values, "col_master_id=?", new String[] {
            masterId
        });
    }

    @Override
    public long insert(Object obj) {
        Attachment bean = (Attachment) obj;
        ContentValues initialValues = new ContentValues();
        // The bean's getters map onto columns as they stand: count is the application type, label
        // the master id, level the status, token the file path and signature the file name. The
        // read methods use the same setters when they rebuild beans.
        initialValues.put("col_application_type", Integer.valueOf(bean.getCount()));
        initialValues.put("col_master_id", bean.getLabel());
        initialValues.put("col_status", Integer.valueOf(bean.getLevel()));
        initialValues.put("col_register_datetime", Long.valueOf(bean.getLastModified()));
        initialValues.put("col_downloaded_filepath", bean.getToken());
        initialValues.put("col_filename", bean.getSignature());
        initialValues.put("col_filesize", Long.valueOf(bean.getSize()));
        initialValues.put("col_error_message", (String) null);
        initialValues.put("col_mime_type", bean.getMimeType());
        // Starts at 0 until updateStatus writes a real time.
        initialValues.put("col_downloaded_datetime", Long.valueOf(0));
        return this.database.insertOrThrow(this.tableName, null, initialValues);
    }

    public void deleteByFilename(String fileName) {
        this.database.delete(this.tableName, "col_filename=?", new String[] {
            fileName
        });
    }

    /**
     * Returns null when no row matches; with several matches the loop overwrites result each time,
     * so the last row the cursor returns wins.
     */
    public Attachment getByMasterId(String masterId) {
        Attachment result = null;
        Cursor cursor = null;
        try {
            String[] columns = { "col_master_id", "col_downloaded_filepath", "col_status" };
            cursor = this.database.query(this.tableName, columns, "col_master_id=?", new String[] {
                masterId
            }, null, null, null);

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    result = new Attachment();
                    result.setLabel(cursor.getString(0));
                    result.setToken(cursor.getString(1));
                    result.setLevel(cursor.getInt(2));
                }
                while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns null instead of an empty list when no download is in the FINISHED state; the status
     * argument is the ordinal as text.
     */
    public List getFinishedDownloads() {
        List result = null;
        Cursor cursor = null;
        try {
            String[] columns = { "col_master_id", "col_downloaded_filepath", "col_filename" };
            cursor = this.database.query(this.tableName, columns, "col_status=?", new String[] {
                String.valueOf(DownloadState.FINISHED.ordinal())
            }, null, null, null);

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                result = new ArrayList();
                do {
                    Attachment bean = new Attachment();
                    bean.setLabel(cursor.getString(0));
                    bean.setToken(cursor.getString(1));
                    bean.setSignature(cursor.getString(2));
                    result.add(bean);
                }
                while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Selects FINISHED rows whose downloaded time is below endTimeStamp or above beginTimeStamp.
     * With begin 100 and end 50, a row at 30 or at 150 matches and a row at 70 does not. Returns
     * null when nothing matches.
     */
    public List getExpiredDownloads(long beginTimeStamp, long endTimeStamp) {
        List result = null;
        Cursor cursor = null;
        try {

            String[] columns = { "col_master_id", "col_downloaded_filepath", "col_filename" };
            cursor = this.database.query(this.tableName, columns,
                "(col_downloaded_datetime<? or col_downloaded_datetime>?)and col_status=?", new String[] {
                    String.valueOf(endTimeStamp), String.valueOf(beginTimeStamp),
                    String.valueOf(DownloadState.FINISHED.ordinal())
                }, null, null, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                result = new ArrayList();
                do {
                    Attachment bean = new Attachment();
                    bean.setLabel(cursor.getString(0));
                    bean.setToken(cursor.getString(1));
                    bean.setSignature(cursor.getString(2));
                    result.add(bean);
                }
                while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * True when one row has both this master id and this file name.
     */
    public boolean hasDownload(String masterId, String filename) {
        Cursor cursor = null;
        try {
            cursor = this.database.query(this.tableName, new String[] {
                "col_master_id"
            }, "col_master_id = ? and col_filename=?", new String[] {
                masterId, filename
            }, null, null, null);
            return !(KunaiCommonUtil.isCursorEmpty(cursor));
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

    }

    public FileDownloadDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_file_downloads";
    }
}
