/*
 * Writes sync history entries to tab_cb_sync_histories and reads back those for one calendar day,
 * optionally filtered by result. Enum-like fields (progress stage, result filter, source module)
 * are stored as integer codes through getCode and turned back with fromCode. Old entries are
 * purged by cut-off time, and deletion by master id goes to the base class's delete by id.
 */
package com.cybozu.kunailite.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.bean.SyncRecord;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncHistoryDao extends BaseDao {

    public SyncHistoryDao(SQLiteDatabase db) {
        super(db);
        this.tableName = "tab_cb_sync_histories";
    }

    @Override
    public long insert(Object obj) {
        SyncRecord history = (SyncRecord)obj;
        // The cast throws ClassCastException for anything other than a SyncRecord.
        return this.database.insert(this.tableName, null, toValues(history));
    }

    private ContentValues toValues(SyncRecord history) {
        ContentValues values = new ContentValues();
        // The time is stored as epoch milliseconds, which deleteBefore and findByDateAndResult
        // compare against.
        values.put("col_datetime", history.getDate().getTime());
        values.put("col_summary", history.getName());
        values.put("col_detail", history.getErrorMessage());
        // getDate, getProgressStage, getResultFilter and getSource are dereferenced, so each must
        // be non-null.
        values.put("col_type", history.getProgressStage().getCode());
        values.put("col_result", history.getResultFilter().getCode());
        values.put("col_module", history.getSource().getCode());
        values.put("col_doagnose", history.getUrl());
        values.put("col_countermeasure", history.getDescription());
        values.put("col_networkstatus", history.getResultCode());
        return values;
    }

    // 基底クラスの削除処理に委譲する
    @Override
    public void deleteByMasterId(String masterId) {
        // The argument is passed unchanged to deleteById.
        deleteById(masterId);
    }

    // 指定した時間以前の期間の同期履歴を削除する
    public void deleteBefore(Date targetTime) {
        // The cut-off is inclusive: an entry stamped exactly at targetTime is deleted as well.
        String whereStr = "col_datetime<=?";
        String value = String.valueOf(targetTime.getTime());
        this.database.delete(this.tableName, whereStr, new String[]{value});
    }

    // 指定した日付の同期履歴を取得する
    public List findByDateAndResult(Date target, ResultFilter result) {
        Date startDate = new Date(target.getTime());
        // The day bounds are computed with Date's hour, minute and second setters in the default
        // time zone.
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);

        Date endDate = new Date(target.getTime());
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);

        String whereStr;
        String[] values;

        // ResultFilter.ALL adds no result condition; any other filter also requires col_result to
        // equal its code.
        if (result == ResultFilter.ALL) {
            whereStr = "col_datetime>=? and col_datetime<=?";
            values = new String[]{String.valueOf(startDate.getTime()), String.valueOf(endDate.getTime())};
        } else {
            whereStr = "col_datetime>=? and col_datetime<=? and col_result=?";
            values = new String[]{String.valueOf(startDate.getTime()), String.valueOf(endDate.getTime()), String.valueOf(result.getCode())};
        }

        ArrayList list = new ArrayList();

        Cursor cursor = null;
        try {
            String[] columns = {"_id", "col_datetime",
                    "col_type",
                    "col_result",
                    "col_summary",
                    "col_detail",
                    "col_module",
                    "col_doagnose",
                    "col_countermeasure",
                    "col_networkstatus"
            };
            // Newest entries come first.
            cursor = this.database.query(this.tableName, columns, whereStr, values, null, null, "col_datetime desc");
            if (KunaiCommonUtil.isCursorEmpty(cursor) == false) {
                do {
                    SyncRecord history = readHistory(cursor);
                    list.add(history);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    // 同期履歴のカーソルから、同期履歴を読み込む
    private SyncRecord readHistory(Cursor cursor) {
        SyncRecord history = new SyncRecord();
        // _id is read as a long into the record's timestamp field, while col_datetime becomes the
        // Date.
        history.setTimestamp(cursor.getLong(0));
        history.setDate(new Date(cursor.getLong(1)));
        // Indexes follow the columns array in findByDateAndResult, and the integer codes are
        // mapped back with fromCode.
        history.setProgressStage(ProgressStage.fromCode(cursor.getInt(2)));
        history.setResultFilter(ResultFilter.fromCode(cursor.getInt(3)));
        history.setName(cursor.getString(4));
        history.setErrorMessage(cursor.getString(5));
        history.setSource(AppType.fromCode(cursor.getInt(6)));
        history.setUrl(cursor.getString(7));
        history.setDescription(cursor.getString(8));
        history.setResultCode(cursor.getInt(9));
        return history;
    }
}
