/*
 * Reads and writes mail account rows in tab_cb_account, pairing each column with a MailEnvelope
 * field. insertAccount and readAccount use the same pairing, so a stored account reads back
 * through the matching setters. The list and lookup queries share selectPrefix, whose seven
 * columns come back in the order readAccount reads by index. findFirst builds on findAll, which
 * joins the sender profile table to order accounts, while findByBoxId and listSummaries fill only
 * part of each result. Every query method returns null, not an empty result, when no row matches,
 * and closes its cursor in a finally block.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailEnvelope;

import java.util.ArrayList;
import java.util.List;

public class AccountDao extends BaseDao {
    /**
     * The column order here fixes indices 0 to 6 in readAccount, so adding or reordering a column
     * means changing readAccount too.
     */
    private String selectPrefix = "select m.col_master_id,m.col_version,m.col_server_id,m.col_email,m.col_user_id," +
    							  "m.col_username,m.col_password from ";
    /**
     * Only accounts with at least one row in tab_cb_personal_profile_from are listed, and an
     * account with several such rows appears once per row; ties in col_from_order fall back to
     * ascending master id.
     */
    private String listQuery = selectPrefix + "tab_cb_account m,tab_cb_personal_profile_from f " +
 			   				   "where f.col_from_account_id=m.col_master_id order by f.col_from_order ASC,m.col_master_id ASC;";
    private String findByIdQuery = selectPrefix + "tab_cb_account m where m.col_master_id=?;";

    public AccountDao(SQLiteDatabase database) {
    	super(database);
    	tableName = "tab_cb_account";
    }

    /**
     * Each getter goes to the column that readAccount later reads back into the matching setter,
     * e.g. getFolder into col_master_id and back through setFolder. insertOrThrow returns the new
     * row ID and throws an SQLException instead of returning -1 when the insert fails.
     */
    public long insertAccount(MailEnvelope item) {
    	ContentValues cv = new ContentValues();
        cv.put("col_master_id", 	item.getFolder());
        cv.put("col_version", 		item.getSender());
        cv.put("col_server_id", 	item.getSubject());
        cv.put("col_email", 		item.getTitle());
        cv.put("col_user_id", 		item.getPreview());
        cv.put("col_username", 		item.getDateText());
        cv.put("col_password", 		item.getCc());
        return database.insertOrThrow(tableName, null, cv);
    }

    @Override
    public long insert(Object values) {
        // Throws ClassCastException for anything other than a MailEnvelope.
        return insertAccount((MailEnvelope)values);
    }

    public MailEnvelope findById(String accountId) {
        MailEnvelope result = null;
        Cursor cur = null;
        try {
            cur = database.rawQuery(findByIdQuery, new String[]{ accountId });
            if (KunaiCommonUtil.isCursorEmpty(cur)) {
                return result;
            }
            // Each matching row overwrites result, so if several rows share the id the last one is
            // kept. The do-while reads the current row before advancing, so the cursor must
            // already be on the first row once the empty check passes.
            do {
            	result = readAccount(cur);
            } while (cur.moveToNext());
        } finally {
            KunaiCommonUtil.closeCursor(cur);
        }

        return result;
    }

    public MailEnvelope findFirst() {
    	MailEnvelope result = null;
    	// Takes the first element of listQuery's ordering, the account with the lowest
    	// col_from_order; returns null when findAll returns null or an empty list.
    	List list = findAll();
    	if (!KunaiCommonUtil.isCollectionEmpty(list)) {
    		result = (MailEnvelope)list.get(0);
    	}
    	return result;
    }
    
    public ArrayList findAll() {
    	// Locks on the class rather than the instance, so findAll calls from different AccountDao
    	// objects, including through findFirst, run one at a time; the other methods take no lock.
    	synchronized (AccountDao.class) {
	        ArrayList results = null;
	        Cursor cur = null;
	        try {
	        	cur = database.rawQuery(listQuery, null);
	            if (KunaiCommonUtil.isCursorEmpty(cur)) {
	                return results;
	            }
	            results = new ArrayList();
	            do {
	            	results.add(readAccount(cur));
	            } while (cur.moveToNext());
	        } finally {
	            KunaiCommonUtil.closeCursor(cur);
	        }
	        return results;
    	}
    }

    public List listSummaries() {
        List results = null;
        Cursor cur = null;
        try {
            // No ordering is requested, so rows come in whatever order SQLite returns. Each
            // TaggedItem gets the master id as entry id and the version as entry key.
            cur = database.query(tableName, new String[] { "col_master_id", "col_version" },
                    null, null, null, null, null);
            if (KunaiCommonUtil.isCursorEmpty(cur)) {
                return results;
            }
            results = new ArrayList();
            do {
                TaggedItem item = new TaggedItem();
                item.setEntryId(cur.getString(0));
                item.setEntryKey(cur.getString(1));
                results.add(item);
            } while (cur.moveToNext());
        } finally {
            KunaiCommonUtil.closeCursor(cur);
        }

        return results;
    }
    
    public List findByBoxId(String boxId) {
    	List results = null;
        Cursor cur = null;
        try {
        	// Joins the box table to accounts on col_account_id, giving the account that owns box
        	// boxId. Only four columns are read, through the same setters readAccount uses for
        	// them; sender, subject and cc stay unset.
        	String sql = "select a.col_master_id,a.col_email,a.col_user_id,a.col_username from tab_cb_account a,tab_cb_mail_boxinfo b " 
        				+"where b.col_account_id=a.col_master_id and b.col_master_id=?";
            cur = database.rawQuery(sql, new String[]{boxId});
            if (KunaiCommonUtil.isCursorEmpty(cur)) {
                return results;
            }
            results = new ArrayList();
            do {
            	MailEnvelope env = new MailEnvelope();
            	env.setFolder(cur.getString(0));
            	env.setTitle(cur.getString(1));
            	env.setPreview(cur.getString(2));
            	env.setDateText(cur.getString(3));
            	results.add(env);
            } while (cur.moveToNext());
        } finally {
            KunaiCommonUtil.closeCursor(cur);
        }

        return results;
    }

    /**
     * Indices follow selectPrefix: 0 master id, 1 version, 2 server id, 3 email, 4 user id, 5
     * username, 6 password.
     */
    private MailEnvelope readAccount(Cursor cur) {
        MailEnvelope item = new MailEnvelope();
        item.setFolder(cur.getString(0));
        item.setSender(cur.getString(1));
        item.setSubject(cur.getString(2));
        item.setTitle(cur.getString(3));
        item.setPreview(cur.getString(4));
        item.setDateText(cur.getString(5));
        item.setCc(cur.getString(6));
        return item;
    }
}
