/*
 * Stores follow-up posts on a message thread and reads them back page by page. findFollows builds
 * an ordered, optionally limited query and maps each row to a MessageInfo with its creator. It
 * then attaches that follow's files through FollowFileTable on the same database. insert writes
 * the same columns, and the count and delete methods key on the message id.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import helper.ApiParameterWriter;

public class FollowDao extends BaseDao {

    public FollowDao(SQLiteDatabase database){
        super(database);
        this.tableName = "tab_cb_message_follows";
    }

    /**
     * A limit of zero or less returns every follow and ignores offset. Otherwise, limit 20 with
     * offset 40 binds [messageId, "20", "40"] and yields rows 41 to 60. Returns null when nothing
     * matches.
     */
    public List<MessageSummaryWrapper> findFollows(
            String messageId,
            boolean ascending,
            int offset,
            int limit
    ) {
        String sql;
        String [] params;
        String orderClause;
        // col_number breaks ties between follows created at the same moment, which keeps page
        // boundaries stable between calls.
        if(ascending){
            orderClause =
                "ORDER BY col_created_datetime ASC, col_number ASC ";
        } else {
            orderClause =
                "ORDER BY col_created_datetime DESC, col_number DESC ";
        }

        // Each fragment ends with a space so that joined pieces keep their keywords apart. The
        // column order here fixes the cursor indexes read below.
        sql =
                "select " +
                        "_id," +
                        "col_message_master_id," +
                        "col_number," +
                        "col_content," +
                        "col_html_content," +
                        "col_creator_master_id," +
                        "col_creator_name," +
                        "col_created_datetime," +
                        "col_master_id " +
                "from tab_cb_message_follows " +
                "where col_message_master_id=? ";
        sql = ApiParameterWriter.concat(sql, orderClause);
        params = new String[] { messageId };
        if (limit > 0){
            sql = ApiParameterWriter.concat(sql, "limit ? offset ?");
            // The array is rebuilt so its three values line up in order with the three
            // placeholders.
            params = new String[] {
                    messageId,
                    String.valueOf(limit),
                    String.valueOf(offset)
            };
        }
        List<MessageSummaryWrapper> wrappers = null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, params);
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){
                wrappers = new ArrayList();
                do{
                    MessageSummaryWrapper wrapper = new MessageSummaryWrapper();
                    MessageInfo info = new MessageInfo();
                    // i advances once per column, so a column added to the select list must be
                    // read here at the same position. The first read steps over _id.
                    int i = 0;
                    cursor.getInt(i++);
                    info.setMessageId(cursor.getString(i++));
                    info.setNumber(cursor.getString(i++));
                    info.setText(cursor.getString(i++));
                    info.setHtmlText(cursor.getString(i++));
                    AttachmentInfo user = new AttachmentInfo();
                    user.setUserId(cursor.getString(i++));
                    user.setName(cursor.getString(i++));
                    user.setDate(cursor.getLong(i++));
                    info.setCreator(user);
                    info.setMasterId(cursor.getString(i++));
                    wrapper.setFollow(info);
                    // Each follow runs its own file query keyed by that follow's master id.
                    FollowFileTable fileTable = new FollowFileTable(this.database);
                    List<ExternalFileItem> files = fileTable.getFollowFiles(info.getMasterId());
                    wrapper.setFiles(files);
                    wrappers.add(wrapper);
                }while(cursor.moveToNext());
            }
        }
        finally{
            KunaiCommonUtil.closeCursor(cursor);
        }
        return wrappers;
    }

    @Override
    public long insert(Object object){
        MessageInfo info = (MessageInfo)object;
        ContentValues values = new ContentValues();
        values.put("col_message_master_id", info.getMessageId());
        values.put("col_number", info.getNumber());
        values.put("col_content", info.getText());
        values.put("col_html_content", info.getHtmlText());
        // Without a creator, the three creator columns are left out of the insert entirely.
        if (info.getCreator() != null) {
            values.put("col_creator_master_id", info.getCreator().getUserId());
            values.put("col_creator_name", info.getCreator().getName());
            values.put("col_created_datetime", info.getCreator().getDate());
        }
        values.put("col_master_id", info.getMasterId());
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    /**
     * Returns 0 when the count query yields no row.
     */
    public int countByMessageId(String messageId) {
        int n = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select count(_id) from tab_cb_message_follows where col_message_master_id=?", new String[]{messageId});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                n = cursor.getInt(0);
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return n;
    }

    public void deleteByMessageIds(List<String> messageIds) {
        // Each loop step deletes the rows of one id. An empty list deletes nothing, and a null
        // list throws when its iterator is requested.
        for (Iterator<String> iterator = messageIds.iterator() ; iterator.hasNext() ; this.database.delete(this.tableName, "col_message_master_id=?", new String[]{iterator.next()}));
    }

}
