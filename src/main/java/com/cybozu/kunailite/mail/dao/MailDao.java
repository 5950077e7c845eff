/*
 * Persists mail rows in tab_cb_mail and reads them back as MailMessage objects. Reads join
 * favorites, unconfirmed notifications, and pending actions other than send, reply, reply-all,
 * forward and save-draft. Full reads go through readMail and list reads through readMailSummary,
 * each tied to the column positions of its select list. attachRelations then fills the sender,
 * recipients, labels and headers through AddressDao and AttachmentDao on the same database.
 * getMailListPage pairs each notified mail with its notification fields, and list queries return
 * null rather than an empty list when no row matches.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.sort.ValueDescComparator;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.MailStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MailDao extends BaseDao {
    public MailDao(SQLiteDatabase db) {
        super(db);
        this.tableName = "tab_cb_mail";
    }

    @Override
    public long insert(Object obj) {
        return insertMail((MailMessage) obj);
    }

    /**
     * Fields are stored by position rather than by name: getAddress becomes col_master_id, getDate
     * becomes col_folder_key and getSnippet becomes col_date. readMail reverses exactly this
     * mapping, so the two must change together.
     */
    public long insertMail(MailMessage mail) {
        ContentValues values = new ContentValues();
        values.put("col_master_id", mail.getAddress());
        values.put("col_version", mail.getFrom());
        values.put("col_subject", mail.getSubject());
        values.put("col_body", mail.getMessageId());
        values.put("col_folder_key", mail.getDate());
        values.put("col_date", mail.getSnippet());
        values.put("col_size", mail.getToText());
        values.put("col_type", Integer.valueOf(mail.getFolder().getCode()));
        values.put("col_src_size", mail.getBcc());
        values.put("col_src_id", mail.getCc());
        // Stored as a Boolean, which readMail reads back as "1" when true.
        values.put("col_is_sent_disp_notify", Boolean.valueOf(mail.isFlagged()));
        values.put("col_xmlpull_error", Integer.valueOf(mail.getStatus()));
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    public MailMessage getMail(String id) {
        Cursor c = null;
        try {
            // The join leaves out pending send, reply, reply-all, forward and save-draft actions,
            // so only other pending actions become the mail's transfer task.
            c = this.database.rawQuery("select m.col_master_id,m.col_version,m.col_subject,m.col_body,m.col_folder_key,m.col_date,nt.col_is_confirmed,m.col_size,m.col_type,m.col_is_sent_disp_notify,f.item,f.creat_time,m.col_src_id,m.col_src_size,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,m.col_xmlpull_error from tab_cb_mail m  LEFT JOIN tab_cb_favorite f on m.col_master_id = f.item  LEFT JOIN tab_cb_notifications AS nt ON m.col_master_id = nt.col_item_master_id and nt.col_is_confirmed=0  LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMailSend' and pending.col_action <> 'ActionTypeMailReply' and pending.col_action <> 'ActionTypeMailReplyAll' and pending.col_action <> 'ActionTypeMailForward' and pending.col_action <> 'ActionTypeMailSaveDraft' where m.col_master_id=?;", new String[]{id});
            MailMessage mail = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                AddressDao addrDao = new AddressDao(this.database);
                AttachmentDao attachDao = new AttachmentDao(this.database);
                // The left joins can match several notification or pending rows for one mail. Each
                // row rebuilds the message and attaches its relations again, and only the last one
                // is returned.
                do {
                    mail = readMail(c);
                    attachRelations(mail, addrDao, attachDao);
                } while (c.moveToNext());
            }
            return mail;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    public List getMailIdsByAccount(String accountId) {
        // A mail is tied to an account only through its folder: col_folder_key matches a folder's
        // col_master_id whose col_account_id is the account. distinct drops duplicates from the
        // join.
        String sql = "select distinct m.col_master_id from tab_cb_mail m,tab_cb_mail_boxinfo b where b.col_master_id=m.col_folder_key and b.col_account_id=?";
        Cursor c = null;
        try {
            c = this.database.rawQuery(sql, new String[]{accountId});
            List arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList();
                do {
                    arr.add(c.getString(0));
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    public List getMailSummariesByFolder(String folderId) {
        // Newest first by col_date, the column insertMail fills from getSnippet.
        return queryMailList("select m.col_master_id,m.col_subject,m.col_date,nt.col_is_confirmed,f.item,f.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,m.col_xmlpull_error from tab_cb_mail m  LEFT JOIN tab_cb_favorite f on m.col_master_id = f.item  LEFT JOIN tab_cb_notifications AS nt ON m.col_master_id = nt.col_item_master_id and nt.col_is_confirmed=0  LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMailSend' and pending.col_action <> 'ActionTypeMailReply' and pending.col_action <> 'ActionTypeMailReplyAll' and pending.col_action <> 'ActionTypeMailForward' and pending.col_action <> 'ActionTypeMailSaveDraft' where m.col_folder_key=? order by m.col_date DESC;", new String[]{folderId});
    }

    /**
     * Each TaggedItem carries the mail id, its col_version as entry key and its folder id as tag.
     * When h.e(accountId) is true, the account filter is dropped and mails of every account are
     * returned.
     */
    public List getMailKeysByAccount(String accountId) {
        String sql = "select m.col_master_id,m.col_version,m.col_folder_key from tab_cb_mail m,tab_cb_mail_boxinfo b where b.col_master_id=m.col_folder_key";
        String[] selectionArgs = null;
        if (!h.e(accountId)) {
            sql = sql + " and b.col_account_id=?";
            selectionArgs = new String[]{accountId};
        }
        Cursor c = null;
        List arr = null;
        try {
            c = this.database.rawQuery(sql, selectionArgs);
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList();
                do {
                    TaggedItem item = new TaggedItem();
                    item.setEntryId(c.getString(0));
                    item.setEntryKey(c.getString(1));
                    item.addTag(c.getString(2));
                    arr.add(item);
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * Indexes follow the select list in getMail. Columns 14 to 18 are the pending columns handed
     * to TransferTask.fromCursor from index 14, which is why col_xmlpull_error is read at 19.
     */
    private MailMessage readMail(Cursor c) {
        MailMessage mail = new MailMessage();
        mail.setAddress(c.getString(0));
        mail.setFrom(c.getString(1));
        mail.setSubject(c.getString(2));
        mail.setMessageId(c.getString(3));
        mail.setDate(c.getString(4));
        mail.setSnippet(c.getString(5));
        // An empty confirmation column counts as read
        boolean isRead;
        String str = c.getString(6);
        if (h.e(str)) {
            isRead = true;
        } else {
            isRead = h.i(str);
        }
        mail.setRead(isRead);
        mail.setToText(c.getString(7));
        mail.setFolder(MailStatus.fromCode(c.getInt(8)));
        mail.setFlagged("1".equals(c.getString(9)));
        // Column 10 is the favorite join's item, present only for favorited mails, and it decides
        // the selected flag. Column 11 is the favorite's creation time.
        mail.setSelected(!h.e(c.getString(10)));
        mail.setTimestamp(c.getLong(11));
        mail.setCc(c.getString(12));
        mail.setBcc(c.getString(13));
        mail.setContent(TransferTask.fromCursor(c, 14));
        mail.setStatus(c.getInt(19));
        return mail;
    }

    /**
     * The inner join with tab_cb_favorite limits this to favorited mails. The SQL ordering is then
     * replaced by a ValueDescComparator sort on a copy of the result, and null is returned when
     * there are no favorites.
     */
    public List getAllMailSummaries() {
        List<MailMessage> messages = queryMailList("select m.col_master_id,m.col_subject,m.col_date,nt.col_is_confirmed,f.item,f.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,m.col_xmlpull_error from tab_cb_mail m,tab_cb_favorite f  LEFT JOIN tab_cb_notifications AS nt ON m.col_master_id = nt.col_item_master_id and nt.col_is_confirmed=0  LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMailSend' and pending.col_action <> 'ActionTypeMailReply' and pending.col_action <> 'ActionTypeMailReplyAll' and pending.col_action <> 'ActionTypeMailForward' and pending.col_action <> 'ActionTypeMailSaveDraft' where m.col_master_id = f.item order by m.col_date;", null);
        if (!KunaiCommonUtil.isCollectionEmpty(messages)) {
            List arr = new ArrayList();
            arr.addAll(messages);
            Collections.sort(arr, new ValueDescComparator());
            return arr;
        }
        return null;
    }

    /**
     * Removes every notification whose col_item_master_id matches no mail's col_master_id.
     */
    public void deleteOrphanNotifications() {
        this.database.execSQL("delete from tab_cb_notifications where col_item_master_id in (select col_item_master_id from tab_cb_notifications n where not exists ( select col_master_id from tab_cb_mail m where m.col_master_id = n.col_item_master_id))");
    }

    public List getAllMailIds() {
        Cursor c = null;
        try {
            c = this.database.query(this.tableName, new String[]{"col_master_id"}, null, null, null, null, null);
            List arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList();
                do {
                    arr.add(c.getString(0));
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * Indexes follow the twelve-column summary layout that opens the selects of
     * getMailSummariesByFolder, getAllMailSummaries and getMailListPage. The pending columns fill
     * indexes 6 to 10, so col_xmlpull_error is read at 11. Fields not in that layout, such as from
     * and date, stay unset.
     */
    private MailMessage readMailSummary(Cursor c) {
        MailMessage mail = new MailMessage();
        mail.setAddress(c.getString(0));
        mail.setSubject(c.getString(1));
        mail.setSnippet(c.getString(2));
        // An empty confirmation column counts as read
        boolean isRead;
        String str = c.getString(3);
        if (h.e(str)) {
            isRead = true;
        } else {
            isRead = h.i(str);
        }
        mail.setRead(isRead);
        mail.setSelected(!h.e(c.getString(4)));
        mail.setTimestamp(c.getLong(5));
        mail.setContent(TransferTask.fromCursor(c, 6));
        mail.setStatus(c.getInt(11));
        return mail;
    }

    /**
     * Any query passed here must use the summary column layout, since every row goes through
     * readMailSummary. One AddressDao and one AttachmentDao are created per call and reused for
     * all rows.
     */
    private List queryMailList(String sql, String[] selectionArgs) {
        Cursor c = null;
        try {
            c = this.database.rawQuery(sql, selectionArgs);
            List arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList();
                AddressDao addrDao = new AddressDao(this.database);
                AttachmentDao attachDao = new AttachmentDao(this.database);
                do {
                    MailMessage mail = readMailSummary(c);
                    attachRelations(mail, addrDao, attachDao);
                    arr.add(mail);
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * Does nothing for a null mail. Addresses found for the mail id are appended to the recipient
     * and label lists, while the sender is set, so with several sender entries the last one wins.
     */
    private void attachRelations(MailMessage mail, AddressDao addrDao, AttachmentDao attachDao) {
        if (mail != null) {
            String mailId = mail.getAddress();
            List addresses = addrDao.findByMailId(mailId);
            if (!KunaiCommonUtil.isCollectionEmpty(addresses)) {
                for (MailAddress item : (List<MailAddress>) addresses) {
                    // Each address goes to the mail field matching the position of its kind
                    switch (item.getAccount().ordinal()) {
                        case 0:
                            mail.setSender(item);
                            break;
                        case 1:
                            mail.getToRecipients().add(item);
                            break;
                        case 3:
                            mail.getCcRecipients().add(item);
                            break;
                        case 4:
                            mail.getBccRecipients().add(item);
                            break;
                        case 2:
                            mail.getLabels().add(item);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Headers come from AttachmentDao for the same mail id, whether or not any addresses
            // were found.
            mail.setHeaders(attachDao.findByMailId(mailId));
        }
    }

    public List getMailListPage(long currentPage, long totalPages, int pageSize) {
        // Starts with a comma because it joins tab_cb_mail onto the table source that ends the
        // built fragment, which must introduce the nt alias filtered and grouped on here. Grouping
        // by nt.col_item_master_id yields one row per notified mail, with the newest notification
        // first.
        String select3 = "," + this.tableName + " m  LEFT JOIN tab_cb_favorite f on m.col_master_id = f.item  LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMailSend' and pending.col_action <> 'ActionTypeMailReply' and pending.col_action <> 'ActionTypeMailReplyAll' and pending.col_action <> 'ActionTypeMailForward' and pending.col_action <> 'ActionTypeMailSaveDraft' where m.col_master_id = nt.col_item_master_id group by nt.col_item_master_id order by nt.col_received_datetime desc";
        // The six notification columns follow the twelve summary columns, so they are read at
        // indexes 12 to 17 below.
        String selectClause = "select m.col_master_id,m.col_subject,m.col_date,nt.col_is_confirmed,f.item,f.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,m.col_xmlpull_error ," + "nt.col_type AS notification_type,nt.col_received_datetime AS notification_recieved_datetime,nt.col_module_id AS notification_module,nt.col_subject AS notification_subject,nt.col_sender_name AS notification_sender,nt.col_content AS notification_content ";
        // The built query carries its selection arguments after the path separator, joined by "E"
        String parameterizedWhere = NotificationQuery.buildQuery(currentPage, totalPages, pageSize);
        // Without the separator, splitParam has one element and whereArgs stays null, so the
        // fragment must then hold no placeholders. Example, with ":" as File.pathSeparator:
        // "X:1E2" gives "X" as SQL and the arguments "1" and "2".
        String[] splitParam = parameterizedWhere.split(File.pathSeparator);
        String[] whereArgs = null;
        if (splitParam.length > 1) {
            whereArgs = splitParam[1].split("E");
        }
        String sql = selectClause + splitParam[0] + select3;
        Cursor c = null;
        try {
            c = this.database.rawQuery(sql, whereArgs);
            List arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList();
                AddressDao addressDao = new AddressDao(this.database);
                AttachmentDao attachmentDao = new AttachmentDao(this.database);
                AccountDao accountDao = new AccountDao(this.database);
                do {
                    NotificationQuery note = new NotificationQuery();
                    MailMessage mailMessage = readMailSummary(c);
                    MailRecord record = new MailRecord();
                    // The read state is passed on as the text "1" or "0". The other record fields
                    // take the notification columns by position: type, received time, module,
                    // subject, sender and content.
                    record.setFrom(mailMessage.isRead() ? "1" : "0");
                    record.setCc(c.getString(12));
                    record.setMessageId(c.getString(13));
                    record.setDate(c.getString(14));
                    record.setBcc(c.getString(15));
                    record.setFolder(c.getString(16));
                    record.setSubject(c.getString(17));
                    // The record's title is the mail id, which links the notification record back
                    // to its message.
                    record.setTitle(mailMessage.getAddress());
                    attachRelations(mailMessage, addressDao, attachmentDao);
                    if (!h.e(mailMessage.getDate())) {
                        accountDao.findByBoxId(mailMessage.getDate());
                    }
                    note.setData(mailMessage);
                    note.setItem(record);
                    arr.add(note);
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * The argument order must match the placeholders: the destination folder comes first, then the
     * mail id. No row changes when the id is unknown.
     */
    public void moveMailToFolder(String mailId, String destinationFolderId) {
        StringBuffer sb = new StringBuffer();
        sb.append("update tab_cb_mail set col_folder_key=?");
        sb.append(" where col_master_id=?");
        this.database.execSQL(sb.toString(), new Object[]{destinationFolderId, mailId});
    }
}
