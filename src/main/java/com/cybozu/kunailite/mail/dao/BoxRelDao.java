/*
 * Writes and clears rows of tab_cb_box_rel, each linking an account to a child folder under a
 * master id, all taken from a MailFolderKey.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.mail.model.MailFolderKey;

public class BoxRelDao extends BaseDao {

    public BoxRelDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_box_rel";
    }

    /**
     * Throws ClassCastException unless values is a MailFolderKey.
     */
    @Override
    public long insert(Object values) {
    	// insertOrThrow returns the new row ID or throws an SQLException when the insert fails,
    	// such as on a constraint violation.
    	MailFolderKey item = (MailFolderKey)values;
    	ContentValues cv = new ContentValues();
        cv.put("col_account_id", 		item.getAccountId());
        cv.put("col_child_folder_id", 	item.getChildFolderId());
        cv.put("col_master_id", 		item.getMasterId());
        return database.insertOrThrow(tableName, null, cv);
    }

    /**
     * Removes every link of the given account in one statement; matching no row is not an error.
     */
    public void deleteByAccountId(String accountId) {
        database.delete(tableName, "col_account_id=? ",
                new String[] { accountId });
    }

}
