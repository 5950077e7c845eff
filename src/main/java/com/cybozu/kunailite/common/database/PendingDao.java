/*
 * Keeps queued transfer tasks in tab_cb_pending_pendingitems, converting each TransferTask to and
 * from a row. toValues writes every column except _id, which the database assigns on insert and
 * which update uses as its key. readPending reads columns by position, so every query's column
 * list must follow the same order as the columns arrays below. The list queries go through
 * readAll, which closes the cursor it is given.
 */
package com.cybozu.kunailite.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.SyncStatus;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import helper.ApiParameterWriter;

public class PendingDao extends BaseDao {

    public PendingDao(SQLiteDatabase db) {
        super(db);
        this.tableName = "tab_cb_pending_pendingitems";
    }

    // 送信待ちアイテムを更新する
    public void update(Object obj) {
        // Every column written by toValues is overwritten from the task, matched by its _id.
        TransferTask cronQueue = (TransferTask)obj;
        String tableName = this.tableName;
        ContentValues values = toValues(cronQueue);
        String[] whereValue = {String.valueOf(cronQueue.getId())};
        this.database.update(tableName, values, "_id=?", whereValue);
    }

    // 送信待ちアイテムの状態を更新する
    public void updateStatus(long id, SyncStatus pendingStatus) {
        String tableName = "tab_cb_pending_pendingitems";
        ContentValues values = new ContentValues();
        String whereValue = String.valueOf(id);
        String[] value = {whereValue};
        // Only the status resource key changes, so the rest of the row keeps its stored values.
        values.put("col_status", pendingStatus.getResourceKey());
        this.database.update(tableName, values, "_id=?", value);
    }

    @Override
    public long insert(Object obj) {
        TransferTask cronQueue = (TransferTask)obj;
        // Same insert as insertTask: the new _id is returned, and the task's own id is not
        // written.
        return this.database.insert(this.tableName, null, toValues(cronQueue));
    }

    public long insertTask(TransferTask queue) {
        return database.insert(this.tableName, null, toValues(queue));
    }

    // マスターIDで送信待ちアイテムを取得する
    public TransferTask findByMasterId(String masterId) {
        // This order is the positional contract readPending relies on.
        String[] columns = {
                "_id",
                "col_create",
                "col_action",
                "col_status",
                "col_message",
                "col_item_xml",
                "col_master_id",
                "col_relative_id",
                "col_account_id",
                "col_savedraft_type",
                "col_operate_type"};
        Cursor c = null;
        TransferTask result = null;
        String[] whereValue = {String.valueOf(masterId)};
        try {
            // If several rows share the master id, only the first row the cursor yields is
            // returned; null when none match.
            c = this.database.query(this.tableName, columns, "col_master_id=?", whereValue, null, null, null);
            if (KunaiCommonUtil.isCursorEmpty(c) == false) {
                result = readPending(c);
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return result;
    }

    // 内部IDにより、送信待ちアイテムを取得する。
    public TransferTask findById(long masterId) {
        String[] columns = {"_id", "col_create", "col_action", "col_status", "col_message", "col_item_xml", "col_master_id", "col_relative_id", "col_account_id", "col_savedraft_type", "col_operate_type"};
        Cursor c = null;
        TransferTask result = null;
        String[] whereValue = {String.valueOf(masterId)};
        try {
            // Despite the parameter name, the match is on the internal _id column.
            c = this.database.query(this.tableName, columns, "_id=?", whereValue, null, null, null);
            if (KunaiCommonUtil.isCursorEmpty(c) == false) {
                result = readPending(c);
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return result;
    }

    // ステータスにより、送信待ちアイテムを取得する。
    public List findByStatuses(SyncStatus[] pendingStatus) {
        StringBuilder sql = new StringBuilder();

        for (SyncStatus p : pendingStatus) {
            // Each status's resource key is appended between quotes and followed by a comma, so
            // the keys become text inside the SQL instead of bound arguments.
            sql.append(ApiParameterWriter.quote("'").append(p.getResourceKey()).append("',").toString());
        }

        // Drops the comma after the last key; the array must be non-empty, otherwise there is no
        // character to remove.
        sql.deleteCharAt(sql.length() - 1);
        sql.insert(0, "select _id, col_create, col_action, col_status, col_message, col_item_xml, col_master_id, col_relative_id, col_account_id, col_savedraft_type, col_operate_type from tab_cb_pending_pendingitems where col_status in ( ");
        sql.append(")");
        // The select lists the same eleven columns in the same order as the columns arrays, so
        // readAll and readPending can read it.
        return readAll(this.database.rawQuery(sql.toString(), null));
    }

    // 全ての送信待ちアイテムを取得する。
    public List listAll() {
        String[] columns = {"_id", "col_create", "col_action", "col_status", "col_message", "col_item_xml", "col_master_id", "col_relative_id", "col_account_id", "col_savedraft_type", "col_operate_type"};
        // No where clause or order, so every queued task is returned in whatever order SQLite
        // yields.
        return readAll(this.database.query(this.tableName, columns, null, null, null, null, null));

    }

    // 送信待ちアイテムの列挙データを取得する。
    private List readAll(Cursor cursor) {
        // Synchronized on the class, so only one readAll call across all PendingDao instances
        // walks a cursor at a time.
        synchronized (PendingDao.class) {
            List result = new ArrayList();
            try {
                if (KunaiCommonUtil.isCursorEmpty(cursor)) {
                    // An empty list is returned, never null; the finally block still closes the
                    // cursor on this early return.
                    return result;
                }
                do {
                    result.add(readPending(cursor));
                } while (cursor.moveToNext());
            } finally {
                KunaiCommonUtil.closeCursor(cursor);
            }
            return result;
        }
    }

    private TransferTask readPending(Cursor cursor) {
        TransferTask cronQueue = new TransferTask();
        // Indexes 0 to 10 follow the columns order; col_create holds epoch milliseconds and
        // col_item_xml a blob.
        cronQueue.setId(cursor.getLong(0));
        cronQueue.setDate(new Date(cursor.getLong(1)));
        cronQueue.setCategory(ActionType.fromCode(cursor.getString(2)));
        cronQueue.setStatus(SyncStatus.fromResourceKey(cursor.getString(3)));
        cronQueue.setErrorCode(cursor.getString(4));
        cronQueue.setPayload(cursor.getBlob(5));
        cronQueue.setFileName(cursor.getString(6));
        cronQueue.setRemark(cursor.getString(7));
        cronQueue.setPath(cursor.getString(8));
        cronQueue.setOwner(cursor.getString(9));
        cronQueue.setProgress(cursor.getInt(10));
        return cronQueue;
    }

    private ContentValues toValues(TransferTask task) {
        ContentValues values = new ContentValues();
        // getDate, getCategory and getStatus are dereferenced, so a task with any of them null
        // throws a NullPointerException here.
        values.put("col_create", task.getDate().getTime());
        values.put("col_action", task.getCategory().getCode());
        values.put("col_status", task.getStatus().getResourceKey());
        values.put("col_message", task.getErrorCode());
        values.put("col_item_xml", task.getPayload());
        values.put("col_master_id", task.getFileName());
        values.put("col_relative_id", task.getRemark());
        values.put("col_account_id", task.getPath());
        values.put("col_savedraft_type", task.getOwner());
        values.put("col_operate_type", task.getProgress());
        return values;
    }
}
