/*
 * Reads and writes message headers in tab_cb_message_messages and assembles the list views around
 * them. insert and getMessage move one MessageRecord in and out, and the read joins favorite and
 * notification rows. getMessageList, getMessagesInFolder and getNotificationMessages run wide
 * joins over folders, addressees, attachments, follows, favorites and pending sync items. All
 * three feed rows through buildMessage, which depends on fixed column positions in those selects.
 * Because a message yields one row per addressee, repeated rows are merged by master id and each
 * extra addressee is appended to the author text.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.sort.ValueDescComparator;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.message.bean.MessageRecord;

import helper.ApiParameterWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table операция для таблицы tab_cb_message_messages.
 */
public class MessageTable extends BaseDao {

    public MessageTable(SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_message_messages";
    }

    /**
     * Casts to MessageRecord. Creator and modifier columns are set only when those objects are
     * non-null; otherwise they are left out of the insert and take the table defaults. The flags
     * are put as Boolean values, which SQLite stores as 1 or 0, and getMessage later tests them
     * against "1". insertOrThrow returns the row id or throws SQLException.
     */
    @Override
    public long insert(Object model) {

        MessageRecord messageItem = (MessageRecord)model;
        ContentValues values = new ContentValues();
        values.put("col_type",messageItem.getType());
        values.put("col_subject", messageItem.getSubject());
        values.put("col_body", messageItem.getBody());
        values.put("col_html_body", messageItem.getHtmlBody());
        if(messageItem.getCreator()!=null){
            values.put("col_creator_master_id", messageItem.getCreator().getUserId());
            values.put("col_creator_name", messageItem.getCreator().getName());
            values.put("col_created_datetime", messageItem.getCreator().getDate());
        }
        if(messageItem.getModifier()!=null){
            values.put("col_modifier_master_id", messageItem.getModifier().getUserId());
            values.put("col_modifier_name", messageItem.getModifier().getName());
            values.put("col_modified_datetime", messageItem.getModifier().getDate());
        }
        values.put("col_is_draft", messageItem.isDraft());
        values.put("col_is_need_confirm", messageItem.isNeedConfirm());
        values.put("col_is_snapshot", messageItem.isSnapshot());
        values.put("col_snapshot_datetime", messageItem.getSnapshotDatetime());
        values.put("col_count_follows", messageItem.getFollowCount());
        values.put("col_master_id", messageItem.getMasterId());
        values.put("col_master_version", messageItem.getVersion());

        return database.insertOrThrow(tableName, null, values);
    }

    /**
     * Сброс флага необходимости подтверждения сообщения.
     * @param messageId master id
     */
    public void clearNeedConfirm(String messageId){
        // Changes every row with this master id; an unknown id changes nothing. The id is bound as
        // an argument, not concatenated into the SQL.
        database.execSQL("update "+tableName+" set col_is_need_confirm = 0 where col_master_id=?",new Object[]{messageId});
    }

    /**
     * Получение основной информации о сообщении.
     * @param messageId:master id
     */
    public MessageRecord getMessage(String messageId){

        Cursor cursor = null;
        // The inner select narrows to this master id before joining. The LEFT JOINs keep the
        // message even without a favorite or notification row. If several notification rows match,
        // only the first result row is read below.
        String sql = "select m._id,m.col_type,m.col_subject,m.col_body,m.col_html_body," +
                "m.col_creator_master_id,m.col_creator_name,m.col_created_datetime," +
                "m.col_modifier_master_id,m.col_modifier_name,m.col_modified_datetime," +
                "m.col_is_draft,m.col_is_need_confirm,m.col_is_snapshot,m.col_snapshot_datetime," +
                "m.col_count_follows,m.col_master_id,m.col_master_version,f.version," +
                "n.col_is_confirmed from " +
                "(select * from "+tableName+" a where a.col_master_id = ?) m " +
                "left join tab_cb_favorite f on m.col_master_id = f.item " +
                "left join tab_cb_notifications n on m.col_master_id = n.col_item_master_id";
        try{
            cursor = database.rawQuery(sql, new String[] { messageId });
            // Returns null when no message has this id.
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){
                MessageRecord message = new MessageRecord();
                cursor.getInt(0);
                message.setType(cursor.getString(1));
                message.setSubject(cursor.getString(2));
                message.setBody(androidx.core.app.h.b((Object) cursor.getString(3)));
                message.setHtmlBody(androidx.core.app.h.b((Object) cursor.getString(4)));
                AttachmentInfo creator = new AttachmentInfo();
                creator.setUserId(cursor.getString(5));
                creator.setName(cursor.getString(6));
                creator.setDate(cursor.getLong(7));
                message.setCreator(creator);
                AttachmentInfo modifier = new AttachmentInfo();
                modifier.setUserId(cursor.getString(8));
                modifier.setName(cursor.getString(9));
                modifier.setDate(cursor.getLong(10));
                message.setModifier(modifier);
                // Each flag is true only for the exact text "1".
                message.setDraft(cursor.getString(11).equals("1"));
                message.setNeedConfirm(cursor.getString(12).equals("1"));
                message.setSnapshot(cursor.getString(13).equals("1"));
                message.setSnapshotDatetime(cursor.getLong(14));
                message.setFollowCount(cursor.getInt(15));
                message.setMasterId(cursor.getString(16));
                message.setVersion(cursor.getString(17));
                // Favorite is true exactly when h.e returns false for column 18, the
                // tab_cb_favorite version.
                message.setFavorite(!androidx.core.app.h.e(cursor.getString(18)));
                // Confirmed is true when h.e returns true for column 19; otherwise h.i decides.
                message.setConfirmed(androidx.core.app.h.e(cursor.getString(19)) ? true : androidx.core.app.h.i(cursor.getString(19)));
                return message;
            }
        }finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Получения списка сообщений.
     */
    public List getMessageList(){

        // The result list is created up front, so this method returns an empty list, never null,
        // when nothing matches.
        List<CommentItem> messages = new ArrayList<CommentItem>();

        Cursor cursor = null;
        // buildMessage reads these columns by position: 0 master id, 1 subject, 2 body, 3 modified
        // time, 4 follow count, 5 addressee name, 6 file count, 7 confirmed flag, 9 creator name,
        // 10 last follow time, 11–12 favorite version and time, 13 need-confirm, 14 snapshot,
        // 15–19 pending item, 20 lastUpdate and 21 draft flag. The plain joins keep only messages
        // that are in some folder and have a favorite row. Notifications are joined only while
        // unconfirmed.
        String sql = "select m.col_master_id,m.col_subject,m.col_body,m.col_modified_datetime,m.col_count_follows," +
                " addressee.col_addressee_name,file.count as fileNum,nt.col_is_confirmed,follow.follow_count,m.col_creator_name," +
                "follow.lastfollow_creat_time,star.version,star.creat_time,m.col_is_need_confirm,m.col_is_snapshot,pending.col_action as pending_action," +
                "pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date," +
                "MAX(m.col_modified_datetime, case when follow.lastfollow_creat_time is null then 0 else follow.lastfollow_creat_time end) lastUpdate, m.col_is_draft" +
                " from " +
                "tab_cb_message_messagefolderrelations r join tab_cb_message_messages m" +
                " on r.col_message_master_id=m.col_master_id" +
                " LEFT JOIN tab_cb_notifications AS nt ON m.col_master_id = nt.col_item_master_id " +
                "and nt.col_is_confirmed=0 " +
                "left join tab_cb_message_addressees as addressee on m.col_master_id=addressee.col_message_master_id " +
                "left join (select m.col_master_id,f.col_name,count(f._id) as count from tab_cb_message_messagefiles f, tab_cb_message_messages m" +
                " where f.col_message_master_id = m.col_master_id group by m.col_master_id) as file" +
                " on addressee.col_message_master_id=file.col_master_id " +
                "left join (select m.col_master_id, max(f.col_created_datetime) as lastfollow_creat_time,count(f._id) as follow_count from tab_cb_message_follows f, tab_cb_message_messages m" +
                " where f.col_message_master_id = m.col_master_id group by m.col_master_id) as follow" +
                " on addressee.col_message_master_id=follow.col_master_id " +
                "join tab_cb_favorite star" +
                " on m.col_master_id = star.item "+
                " LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMessageAddFollow' and pending.col_action <> 'ActionTypeMessageDeleteFollow') or (pending.col_relative_id = m.col_master_id and (pending.col_action = 'ActionTypeMessageAddFollow' or pending.col_action = 'ActionTypeMessageDeleteFollow'))" +
                " order by star.creat_time desc";

        try {
            cursor = database.rawQuery(sql, null);
            // buildMessageList returns null for an empty cursor, hence the emptiness check before
            // addAll.
            List<CommentItem> items = buildMessageList(cursor);
            if(!KunaiCommonUtil.isCollectionEmpty(items)){
                messages.addAll(items);
                // ValueDescComparator decides the final order. Collections.sort is stable, so
                // elements it ranks equal keep the order built by buildMessageList.
                Collections.sort(messages,new ValueDescComparator());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return messages;
    }

    /**
     * 获取所有的master id 和版本号
     */
    public List<TaggedItem> getMasterVersions() {
        // Scans the whole table with no filter or order. Each TaggedItem gets the master id as
        // entry id and the version as entry key. Returns null, not an empty list, for an empty
        // table.
        Cursor cursor = null;
        String[] columns = { "col_master_id", "col_master_version"};
        try {
            cursor = database.query(tableName, columns, null, null,null, null, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                List<TaggedItem> namedItems = new ArrayList<TaggedItem>();
                do {
                    TaggedItem namedItem = new TaggedItem();
                    namedItem.setEntryId(cursor.getString(0));
                    namedItem.setEntryKey(cursor.getString(1));
                    namedItems.add(namedItem);
                } while (cursor.moveToNext());
                return namedItems;
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return null;
    }

    /**
     * 根据文件夹ID,获取该文件夹中的消息列表
     */
    public List getMessagesInFolder(String classId){

        Cursor cursor = null;
        // Selects the same columns as getMessageList, with three differences: the folder id is
        // bound in the relation join, favorites are LEFT joined so messages without a favorite row
        // still appear, and rows are sorted by lastUpdate ascending. A pending item attaches by
        // col_master_id for ordinary actions, or by col_relative_id for follow add and delete
        // actions.
        String sql = "select m.col_master_id,m.col_subject," +
                "m.col_body,m.col_modified_datetime," +
                "m.col_count_follows, " +
                "addressee.col_addressee_name," +
                "file.count as fileNum," +
                "nt.col_is_confirmed,follow.follow_count," +
                "m.col_creator_name," +
                "follow.lastfollow_creat_time,star.version," +
                "star.creat_time," +
                "m.col_is_need_confirm," +
                "m.col_is_snapshot," +
                "pending.col_action as pending_action," +
                "pending.col_master_id as pending_id," +
                "pending.col_status as sync_status," +
                "pending.col_message as sync_message," +
                "pending.col_create as pending_date," +
                "MAX(m.col_modified_datetime, case when follow.lastfollow_creat_time is null then 0 else follow.lastfollow_creat_time end) lastUpdate" +
                ", m.col_is_draft from " +
                "tab_cb_message_messagefolderrelations r join tab_cb_message_messages m " +
                "on r.col_message_master_id=m.col_master_id and r.col_folder_master_id=? " +
                "LEFT JOIN tab_cb_notifications AS nt ON m.col_master_id = nt.col_item_master_id " +
                "and nt.col_is_confirmed=0 " +
                "left join tab_cb_message_addressees as addressee on m.col_master_id=addressee.col_message_master_id " +
                "left join (select m.col_master_id,f.col_name,count(f._id) as count from tab_cb_message_messagefiles f, tab_cb_message_messages m" +
                " where f.col_message_master_id = m.col_master_id group by m.col_master_id) as file" +
                " on addressee.col_message_master_id=file.col_master_id " +
                "left join (select m.col_master_id, max(f.col_created_datetime) as lastfollow_creat_time,count(f._id) as follow_count from tab_cb_message_follows f, tab_cb_message_messages m" +
                " where f.col_message_master_id = m.col_master_id group by m.col_master_id) as follow" +
                " on addressee.col_message_master_id=follow.col_master_id " +
                "left join tab_cb_favorite star" +
                " on m.col_master_id = star.item " +
                " LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMessageAddFollow' and pending.col_action <> 'ActionTypeMessageDeleteFollow') or (pending.col_relative_id = m.col_master_id and (pending.col_action = 'ActionTypeMessageAddFollow' or pending.col_action = 'ActionTypeMessageDeleteFollow')) " +
                "order by lastUpdate asc";

        try{
            cursor = database.rawQuery(sql, new String[] { classId });
            // buildMessageList prepends each new message, so the ascending SQL order comes out
            // newest first; for example, lastUpdate 100 then 200 gives [200, 100]. Returns null
            // for an empty folder.
            return buildMessageList(cursor);
        }finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /**
     * Turns joined rows into one CommentItem per master id. index mirrors messages position for
     * position, because both insert at 0, so index.indexOf(id) finds that message's entry. The
     * first row of a message builds it; later rows with the same id only append their addressee.
     * Returns null when the cursor is empty. contains and indexOf are linear, so the loop is
     * quadratic in the number of rows.
     */
    private List buildMessageList(Cursor cursor){
        List<String> index = null;
        List<CommentItem> messages = null;
        if(!KunaiCommonUtil.isCursorEmpty(cursor)){
            index = new ArrayList<String>();
            messages = new ArrayList<CommentItem>();
            do{
                String messageId = cursor.getString(0);
                if(!index.contains(messageId)){

                    CommentItem commentItem = buildMessage(cursor,messageId);
                    messages.add(0,commentItem);
                    index.add(0,messageId);
                }else{
                    // Повторная строка того же сообщения: дописываем адресата
                    String author = androidx.core.app.h.b((Object) cursor.getString(5));
                    // Column 5 of a repeat row holds another addressee of the same message, which
                    // is merged into the stored author text with "," as separator.
                    String item = ApiParameterWriter.joinWithSeparator(messages.get(index.indexOf(messageId)).getAuthor(),",",author);
                    messages.get(index.indexOf(messageId)).setAuthor(item);
                }
            }while(cursor.moveToNext());
        }
        return messages;
    }

    /**
     * Reads the current row by fixed position and never moves the cursor, so every caller's select
     * must keep columns 0–20 in the layout used by getMessageList.
     */
    private CommentItem buildMessage(Cursor cursor,String messageId){
        CommentItem comment = new CommentItem();
        comment.setId(messageId);
        comment.setSubject(cursor.getString(1));
        comment.setText(cursor.getString(2));
        comment.setModifiedDatetime(cursor.getLong(3));
        String author = androidx.core.app.h.b((Object) cursor.getString(5));
        comment.setAuthor(author);
        int fileAmount = cursor.getInt(6);
        // Any file count above zero marks an attachment; for example, fileNum 3 gives true and 0
        // gives false.
        comment.setHasAttachment(fileAmount > 0 ? true : false);
        // Read is true when h.e returns true for the notification flag; otherwise h.i decides.
        comment.setRead(androidx.core.app.h.e(cursor.getString(7)) ? true : androidx.core.app.h.i(cursor.getString(7)));
        comment.setFollowCount(cursor.getInt(4));
        comment.setSenderName(cursor.getString(9));
        comment.setLastFollowTime(cursor.getLong(10));
        // Uses the same rule as getMessage: favorite is true exactly when h.e returns false for
        // the favorite version.
        boolean favorite = androidx.core.app.h.e(cursor.getString(11)) == false;
        if(favorite){
            comment.setFavorite(true);
        }else{
            comment.setFavorite(false);
        }
        comment.setTimestamp(cursor.getLong(12));
        // Need-confirm and snapshot are true only when h.e returns false and the text is exactly
        // "1"; "0" or any other value gives false.
        boolean needConfirmed = androidx.core.app.h.e(cursor.getString(13)) == false;
        if (needConfirmed && cursor.getString(13).equals("1"))
            comment.setNeedConfirm(true);
        else
            comment.setNeedConfirm(false);
        boolean snapshot=androidx.core.app.h.e(cursor.getString(14))==false;
        if (snapshot&&cursor.getString(14).equals("1"))
            comment.setSnapshot(true);
        else
            comment.setSnapshot(false);


        // Passes start index 15, where the five pending-item columns (action, id, status, message,
        // create time) begin.
        comment.setTransfer(TransferTask.fromCursor(cursor,15));
        long modifiedTime = cursor.getLong(20);
        // SQL computes lastUpdate as MAX(modified, last follow or 0). For example, modified 1000
        // with last follow 1500 gives 1500, and no follows gives 1000. Only a value of 0 falls
        // back to the same maximum, computed here from columns 3 and 10.
        comment.setLastUpdate(modifiedTime == 0 ? Math.max(comment.getModifiedDatetime(), comment.getLastFollowTime()):modifiedTime);
        int effectiveCount = cursor.getInt(21);
        // Column 21, which is col_is_draft in the list queries, marks the item pending when it is
        // above zero.
        comment.setPending(effectiveCount > 0 ? true : false);

        return comment;
    }

    /**
     * 删除对应消息已不存在的通知信息。
     */
    public void deleteOrphanNotifications(){
        // Removes every notification whose col_item_master_id matches no row of
        // tab_cb_message_messages, whatever item the notification refers to. NOT EXISTS is also
        // true for a NULL item id, so those notifications are removed too.
        String sql = "delete from tab_cb_notifications where _id in (select _id from tab_cb_notifications n "+
                "where not exists ( "+
                "select _id from tab_cb_message_messages m where m.col_master_id = n.col_item_master_id))";
        database.execSQL(sql);
    }

    /**
     * 减少Message的跟进记录条数。
     */
    public void decreaseFollowCount(String itemId,int count){
        // Subtracts in SQL with no lower bound: 5 follows minus 2 leaves 3, and a negative count
        // raises the total. The bind order matches the placeholders, count first and id second. An
        // unknown id updates nothing.
        String sql="update "+tableName+" set col_count_follows = col_count_follows - ? where col_master_id = ?";
        database.execSQL(sql,new Object []{count,itemId});
    }

    public List getNotificationMessages(long startTime,long endTime,int type){
        Cursor cursor = null;
        // Columns 0–20 match the list queries so buildMessage can read them; the notification
        // columns follow at 21–27.
        String sql = "select m.col_master_id,m.col_subject,m.col_body,m.col_modified_datetime,m.col_count_follows," +
                " addressee.col_addressee_name,file.count as fileNum,nt.col_is_confirmed,follow.follow_count,m.col_creator_name," +
                "follow.lastfollow_creat_time,star.version,star.creat_time,m.col_is_need_confirm,m.col_is_snapshot,pending.col_action as pending_action," +
                "pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date," +
                "MAX(m.col_modified_datetime, case when follow.lastfollow_creat_time is null then 0 else follow.lastfollow_creat_time end) lastUpdate,";
        sql = sql + "nt.col_type AS notification_type,nt.col_received_datetime AS notification_recieved_datetime,nt.col_module_id AS notification_module,nt.col_subject AS notification_subject,nt.col_sender_name AS notification_sender," +
                "nt.col_content AS notification_content,nt.col_item_master_id as notification_master_id ";
        // buildQuery's text is split on File.pathSeparator. The first part is the query fragment
        // spliced in below. A second part, when present, is split on "E" into the bind arguments;
        // without it args stays null and no arguments are bound.
        String [] querys = NotificationQuery.buildQuery(startTime,endTime,type).split(File.pathSeparator);
        String []args=null;
        if(querys.length>1)
            args = querys[1].split("E");

        final String JOIN = "LEFT JOIN tab_cb_message_messagefolderrelations r on r.col_message_master_id= nt.col_item_master_id "+
                "LEFT JOIN tab_cb_message_messages m on nt.col_item_master_id=m.col_master_id left join tab_cb_message_addressees as addressee " +
                "on m.col_master_id=addressee.col_message_master_id left join (select m.col_master_id,f.col_name,count(f._id) as count from " +
                "tab_cb_message_messagefiles f, tab_cb_message_messages m  where f.col_message_master_id = m.col_master_id group by m.col_master_id) as file " +
                "  on addressee.col_message_master_id=file.col_master_id left join (select m.col_master_id, max(f.col_created_datetime) as lastfollow_creat_time,count(f._id) as follow_count from " +
                "tab_cb_message_follows f, tab_cb_message_messages m   where f.col_message_master_id = m.col_master_id group by m.col_master_id) as follow   " +
                "on addressee.col_message_master_id=follow.col_master_id left join tab_cb_favorite star " +
                "on m.col_master_id = star.item "+
                " LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = m.col_master_id and pending.col_action <> 'ActionTypeMessageAddFollow' and pending.col_action <> 'ActionTypeMessageDeleteFollow') or (pending.col_relative_id = m.col_master_id and (pending.col_action = 'ActionTypeMessageAddFollow' or pending.col_action = 'ActionTypeMessageDeleteFollow')) ";


        // Combines the select, the buildQuery fragment and a tail that adds the joins, groups by
        // notified item and orders by received time, newest first.
        sql = ApiParameterWriter.replacePlaceholder(ApiParameterWriter.normalizeSql(sql),querys[0],JOIN+" group by nt.col_item_master_id order by nt.col_received_datetime desc");

        try {
            cursor = database.rawQuery(sql, args);
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){
                // Results are appended in cursor order, unlike buildMessageList, which prepends,
                // so index stays aligned with messages for the lookup below. Returns null when
                // nothing matches.
                List<NotificationQuery> messages = new ArrayList<NotificationQuery>();
                List<String> index = new ArrayList<String>();
                do{
                    NotificationQuery notificationQuery = new NotificationQuery();
                    String messageId = cursor.getString(0);
                    if (!index.contains(messageId)) {
                        CommentItem commentItem = buildMessage(cursor,messageId);
                        index.add(messageId);
                        MailRecord record = new MailRecord();
                        // From carries the read flag as "1" or "0".
                        String from = String.valueOf(commentItem.isRead()?1:0);
                        record.setFrom(from);
                        // MailRecord fields carry notification columns by position: Cc is the type
                        // (21), MessageId the received time (22), Date the module (23), Bcc the
                        // subject (24), Folder the sender (25), Subject the content (26) and Title
                        // the item master id (27).
                        record.setCc(cursor.getString(21));
                        record.setMessageId(cursor.getString(22));
                        record.setDate(cursor.getString(23));
                        record.setBcc(cursor.getString(24));
                        record.setFolder(cursor.getString(25));
                        record.setSubject(cursor.getString(26));
                        record.setTitle(cursor.getString(27));
                        notificationQuery.setData(commentItem);
                        notificationQuery.setItem(record);
                        messages.add(notificationQuery);
                    } else {
                        String author = androidx.core.app.h.b((Object) cursor.getString(5));
                        CommentItem item = (CommentItem) messages.get(index.indexOf(messageId)).getData();
                        // Appends with a plain "," concatenation; for example, stored author "A"
                        // and this row's processed addressee "B" give "A,B".
                        item.setAuthor(item.getAuthor()+","+ author);
                    }
                }while(cursor.moveToNext());
                return messages;
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return null;
    }


}
