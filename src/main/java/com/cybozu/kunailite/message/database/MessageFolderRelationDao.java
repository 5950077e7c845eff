/*
 * Stores which folder each message belongs to, one row per NameValue pair, with the pair's name as
 * the message master id and its value as the folder master id. deleteRelations clears the rows of
 * selected message ids in one OR-joined delete, then passes every wrapper's pairs to the inherited
 * addAll. The other delete methods run raw SQL that trims rows against the favorites table, the
 * messages table or a given id list.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageDetailWrapper;

import java.util.ArrayList;
import java.util.List;

import helper.ApiParameterWriter;

public class MessageFolderRelationDao extends BaseDao
{
  public MessageFolderRelationDao(SQLiteDatabase database)
  {
    super(database);
    // Every insert and delete here works through this inherited table name.
    this.tableName = "tab_cb_message_messagefolderrelations";
  }

  // Removes the stored relations of the listed messages, then inserts the relations of all messages.
  public void deleteRelations(List<MessageDetailWrapper> messages, List<String> deleteFolderIds)
  {
    // A null or empty message list makes the whole method do nothing, so nothing is inserted
    // either.
    if (!KunaiCommonUtil.isCollectionEmpty(messages)) {
      // With no ids to delete, the delete step is skipped but the pairs below are still added.
      if (!KunaiCommonUtil.isCollectionEmpty(deleteFolderIds))
      {
        List existRelations = new ArrayList();
        for (MessageDetailWrapper wrapper : messages) {
          List<NameValue> nameValues = wrapper.getNameValues();
          if (!KunaiCommonUtil.isCollectionEmpty(nameValues)) {
            for (NameValue nv : nameValues) {
              // Only pair names found in deleteFolderIds are collected, and a name shared by
              // several pairs is added more than once, which only repeats an OR term.
              if (deleteFolderIds.contains(nv.getName())) {
                existRelations.add(nv.getName());
              }
            }
          }
        }
        if (!existRelations.isEmpty()) {
          int size = existRelations.size();
          String[] whereArgs = (String[])existRelations.toArray(new String[size]);
          // The first term is already in the builder, so the loop starts at 1; three collected ids
          // give three "col_message_master_id=?" terms joined by " or ", matched one to one with
          // whereArgs.
          StringBuilder where = ApiParameterWriter.createBuilder("col_message_master_id=?");
          for (int index = 1; index < size; index++) {
            where.append(" or ");
            where.append("col_message_master_id=?");
          }

          this.database.delete(this.tableName, where.toString(), whereArgs);
        }
      }

      // Adding runs after the delete, so the rows just removed are written again from the
      // wrappers' current pairs.
      for (MessageDetailWrapper wrapper : messages)
        addAll(wrapper.getNameValues());
    }
  }

  @Override
  public long insert(Object object)
  {
    NameValue nv = (NameValue)object;
    ContentValues values = new ContentValues();
    values.put("col_folder_master_id", nv.getValue());
    values.put("col_message_master_id", nv.getName());
    // insertOrThrow raises SQLException on failure instead of returning -1.
    return this.database.insertOrThrow(this.tableName, null, values);
  }

  // Removes relations whose message is not registered as a favorite.
  public void deleteOrphanRelations()
  {
    // The subquery joins relations to favorites on the message id, and any relation row left out
    // of that join is deleted.
    this.database.execSQL("delete from tab_cb_message_messagefolderrelations where _id not in (select r._id from tab_cb_message_messagefolderrelations r ,tab_cb_favorite f where f.item = r.col_message_master_id)");
  }

  // Removes relations whose message no longer exists.
  public void deleteDanglingRelations()
  {
    // A row counts as dangling when no message has a col_master_id equal to its
    // col_message_master_id.
    this.database.execSQL("delete from tab_cb_message_messagefolderrelations where _id in (select _id from tab_cb_message_messagefolderrelations r where not exists (select _id from tab_cb_message_messages m where m.col_master_id = r.col_message_master_id))");
  }

  public void deleteByMessageIds(List<String> messageIds)
  {
    // Issues one delete per id, so an empty list does nothing.
    for (String messageMasterId : messageIds)
      this.database.delete(this.tableName, "col_message_master_id=?", new String[] { messageMasterId });
  }
}
