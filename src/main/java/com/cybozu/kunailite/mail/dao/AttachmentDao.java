/*
 * Keeps mail attachment metadata in tab_cb_mail_attachement and, on reading, joins each attachment
 * with its row in tab_cb_file_downloads to report download progress and location. insert writes
 * the mail id taken from getMimeType and builds the row key from it; findByMailId reads those
 * columns back into the matching setters and derives a DownloadState and a file path.
 * deleteByMailId removes all attachments of one mail at once.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for tab_cb_mail_attachement table
 *
 */
public class AttachmentDao extends BaseDao {

    public AttachmentDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_mail_attachement";
    }

    @Override
    public long insert(Object values) {
        ExternalFileItem item = (ExternalFileItem)values;
        ContentValues cv = new ContentValues();
        cv.put("col_name", 			item.getLabel());
        cv.put("col_size", 			item.getSize());
        cv.put("col_mime_type", 	item.getName());
        cv.put("col_mail_master_id", item.getMimeType());
        // The key is the mail id, an underscore and the display name, e.g. "m7" and "report.pdf"
        // give "m7_report.pdf". findByMailId joins download rows on this key, so download records
        // must use the same string.
        cv.put("col_master_id",		item.getMimeType() + "_" + item.getDisplayName());
        return database.insertOrThrow(tableName, null, cv);
    }

    public void deleteByMailId(String mailId) {
        database.delete(tableName, "col_mail_master_id=? ",
                new String[] { mailId });
    }

    public List findByMailId(String mailId) {
        List results = null;
        Cursor cur = null;
        try {
            // The LEFT JOIN keeps attachments that have no download row; for them col_status and
            // col_downloaded_filepath come back null.
            String sql = "select mf.col_mail_master_id, mf.col_name, mf.col_size, mf.col_mime_type, mf.col_master_id, df.col_status, df.col_downloaded_filepath from tab_cb_mail_attachement mf LEFT JOIN tab_cb_file_downloads df on mf.col_master_id = df.col_master_id where col_mail_master_id=?";
            cur = database.rawQuery(sql, new String[]{mailId});
            if (KunaiCommonUtil.isCursorEmpty(cur)) {
                return results;
            }
            results = new ArrayList();
            do {
                com.cybozu.kunailite.common.bean.ExternalFileItem item = new com.cybozu.kunailite.common.bean.ExternalFileItem();
                item.setMimeType(cur.getString(0));
                item.setLabel(cur.getString(1));
                item.setSize(cur.getLong(2));
                item.setName(cur.getString(3));
                item.setPath(cur.getString(4));
                int downloadStatus = cur.getInt(5);
                // Status 0 maps to DEFAULT, 1 to DOWNLOADING, and every other value, such as 2 or
                // -1, to FINISHED.
                DownloadState state = DownloadState.DEFAULT;
                if (downloadStatus == 0) {
                    state = DownloadState.DEFAULT;
                } else if (downloadStatus == 1) {
                    state = DownloadState.DOWNLOADING;
                } else {
                    state = DownloadState.FINISHED;
                }
                item.setSettings(state);
                item.setFilePath(cur.getString(6) + item.getDisplayName() + "_" + item.getLabel());
                results.add(item);
            } while (cur.moveToNext());
        } finally {
            KunaiCommonUtil.closeCursor(cur);
        }

        return results;
    }

}
