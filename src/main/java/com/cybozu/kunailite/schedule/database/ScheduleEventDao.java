/*
 * Reads schedule events from SQLite with raw SQL and maps each row to an EventBean, and also
 * removes notifications whose event no longer exists. Most queries join the events table to its
 * date-time, notification, follow, favorite, facility-member, pending-item and file tables and
 * share one select list, so one row mapper serves them all. Each finder opens a cursor, walks it
 * with a do-while, and closes it in a finally block. Each list finder returns null rather than an
 * empty list when the cursor has no rows. The notification finder adds five notification columns
 * and wraps every row as an EventBean paired with a MailRecord.
 */
package com.cybozu.kunailite.schedule.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import helper.ApiParameterWriter;

import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.constant.ChangeOperation;
import com.cybozu.kunailite.common.sort.ValueDescComparator;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The queries read through the inherited database field, which the constructor hands to the
 * superclass, so the caller owns opening and closing that database.
 */
public class ScheduleEventDao extends AbstractScheduleDao implements ScheduleDao {
    public ScheduleEventDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "";
    }

    /**
     * Returns one EventBean per occurrence row (GROUP BY dt._id) that overlaps the range: it
     * starts in [from, to), it ends in (from, to], or it starts before from and ends after to. For
     * example, with from=1000 and to=2000, an occurrence 900–1500 matches the second test,
     * 500–3000 the third, and 2000–2500 none. Occurrences listed in the repeat-exception table are
     * left out, and rows come back by start time and then end time.
     */
    public List findEventsInRange(String from, String to) {
        List arrayList = null;
        Cursor cursor = null;
        try {
            // Six arguments because each of the three overlap tests binds from and then to, in the
            // order the placeholders appear.
            String[] args = new String[]{from, to, from, to, from, to};
            // The select list is positional: readEvent reads columns 0 to 27 by index, so
            // reordering, adding or removing a column here breaks the mapping. fileinfo counts
            // attached files per master id. em keeps the facility member (type 3) with the lowest
            // member order and the number of such members. Follow add and delete pending items
            // match on col_relative_id, and all other pending actions match on col_master_id.
            cursor = this.database.rawQuery("SELECT distinct ev._id AS event_id,ev.col_event_menu AS event_menu,ev.col_title AS title,ev.col_event_type AS event_type,ev.col_allday AS is_allday,ev.col_start_only AS start_only,ev.col_private AS private_type,MIN(dt.col_start_datetime) AS start_datetime,MIN(dt.col_end_datetime) AS end_datetime,ev.col_master_id AS event_master_id,ev.col_master_version AS event_master_version,ev.col_timezone as event_timezone,ev.col_end_timezone as event_end_timezone,COUNT(ef.col_event) AS follow_count,MAX(ef.col_master_version) AS follow_latest_version,nt.col_is_confirmed AS is_confirmed,nt.col_type AS notification_type,nt.col_received_datetime AS notification_recieved_datetime,em.facility_name,em.facility_num,favorite.version,favorite.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,fileinfo.file_count FROM tab_cb_schedule_events AS ev LEFT JOIN (SELECT COUNT(files._id) AS file_count,files.col_schedule_master_id AS col_schedule_master_id FROM tab_cb_schedule_file files,tab_cb_schedule_events event WHERE files.col_schedule_master_id = event.col_master_id GROUP BY files.col_schedule_master_id)AS fileinfo on fileinfo.col_schedule_master_id = ev.col_master_id LEFT JOIN tab_cb_schedule_eventdatetimes AS dt ON ev._id = dt.col_event LEFT JOIN tab_cb_notifications AS nt ON ev.col_master_id = nt.col_item_master_id LEFT JOIN tab_cb_schedule_eventfollows AS ef ON ev._id = ef.col_event left join tab_cb_favorite favorite on ev.col_master_id = favorite.item LEFT JOIN (SELECT member.col_event as col_event,member.col_member_name as facility_name,facility.facility_num as facility_num FROM (SELECT m.col_event as col_event,min(col_member_order) as min_order,count(m._id) as facility_num from tab_cb_schedule_eventmembers m, tab_cb_schedule_events e WHERE m.col_member_type = 3 and e._id = m.col_event group by m.col_event) as facility JOIN tab_cb_schedule_eventmembers as member on member.col_event=facility.col_event and facility.min_order=member.col_member_order and member.col_member_type = 3) as em ON ev._id = em.col_event LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = ev.col_master_id and pending.col_action <> 'ActionTypeScheduleFollowAdd' and pending.col_action <> 'ActionTypeScheduleFollowDelete') or (pending.col_relative_id = ev.col_master_id and (pending.col_action = 'ActionTypeScheduleFollowAdd' or pending.col_action = 'ActionTypeScheduleFollowDelete')) WHERE ((dt.col_start_datetime >= ? and dt.col_start_datetime < ? ) or (dt.col_end_datetime > ? and dt.col_end_datetime <= ? ) or (dt.col_start_datetime < ? and dt.col_end_datetime > ? ) ) and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id) GROUP BY dt._id ORDER BY dt.col_start_datetime asc,dt.col_end_datetime asc", args);
            // The do-while reads the current row before it advances, so it relies on this check
            // leaving the cursor on the first row.
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                arrayList = new ArrayList(0);
                do {
                    arrayList.add(readEvent(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even when readEvent throws, so the cursor is released on every path.
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Unlike the range query, this matches any occurrence that ends strictly after from, excludes
     * all-day events and event type 4, and stops at three rows. Ties on start time are ordered by
     * master id, descending. An occurrence that ends exactly at from is not returned.
     */
    public List findUpcomingEvents(String from) {
        List arrayList = null;
        Cursor cursor = null;
        try {
            String[] args = new String[]{from};
            cursor = this.database.rawQuery("SELECT distinct ev._id AS event_id,ev.col_event_menu AS event_menu,ev.col_title AS title,ev.col_event_type AS event_type,ev.col_allday AS is_allday,ev.col_start_only AS start_only,ev.col_private AS private_type,MIN(dt.col_start_datetime) AS start_datetime,MIN(dt.col_end_datetime) AS end_datetime,ev.col_master_id AS event_master_id,ev.col_master_version AS event_master_version,ev.col_timezone as event_timezone,ev.col_end_timezone as event_end_timezone,COUNT(ef.col_event) AS follow_count,MAX(ef.col_master_version) AS follow_latest_version,nt.col_is_confirmed AS is_confirmed,nt.col_type AS notification_type,nt.col_received_datetime AS notification_recieved_datetime,em.facility_name,em.facility_num,favorite.version,favorite.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,fileinfo.file_count FROM tab_cb_schedule_events AS ev LEFT JOIN (SELECT COUNT(files._id) AS file_count,files.col_schedule_master_id AS col_schedule_master_id FROM tab_cb_schedule_file files,tab_cb_schedule_events event WHERE files.col_schedule_master_id = event.col_master_id GROUP BY files.col_schedule_master_id)AS fileinfo on fileinfo.col_schedule_master_id = ev.col_master_id LEFT JOIN tab_cb_schedule_eventdatetimes AS dt ON ev._id = dt.col_event LEFT JOIN tab_cb_notifications AS nt ON ev.col_master_id = nt.col_item_master_id LEFT JOIN tab_cb_schedule_eventfollows AS ef ON ev._id = ef.col_event left join tab_cb_favorite favorite on ev.col_master_id = favorite.item LEFT JOIN (SELECT member.col_event as col_event,member.col_member_name as facility_name,facility.facility_num as facility_num FROM (SELECT m.col_event as col_event,min(col_member_order) as min_order,count(m._id) as facility_num from tab_cb_schedule_eventmembers m, tab_cb_schedule_events e WHERE m.col_member_type = 3 and e._id = m.col_event group by m.col_event) as facility JOIN tab_cb_schedule_eventmembers as member on member.col_event=facility.col_event and facility.min_order=member.col_member_order and member.col_member_type = 3) as em ON ev._id = em.col_event LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = ev.col_master_id and pending.col_action <> 'ActionTypeScheduleFollowAdd' and pending.col_action <> 'ActionTypeScheduleFollowDelete') or (pending.col_relative_id = ev.col_master_id and (pending.col_action = 'ActionTypeScheduleFollowAdd' or pending.col_action = 'ActionTypeScheduleFollowDelete')) WHERE ( dt.col_end_datetime > ? ) and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id) and ev.col_allday <>1 and ev.col_event_type<>4 GROUP BY dt._id ORDER BY dt.col_start_datetime asc, ev.col_master_id desc Limit 3", args);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                arrayList = new ArrayList(0);
                do {
                    arrayList.add(readEvent(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * The finally block closes the cursor after the return value has been computed. At least one
     * matching row yields true.
     */
    public boolean hasMasterEvent(String masterId) {
        String[] args = new String[]{masterId};
        Cursor cursor = null;
        boolean isCursorEmpty;
        try {

            cursor = this.database.rawQuery("select _id from tab_cb_schedule_events where col_master_id=?", args);
            isCursorEmpty = KunaiCommonUtil.isCursorEmpty(cursor);
            return !isCursorEmpty;
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /**
     * Lists favorited events only, because the favorite table is joined with a plain join rather
     * than a left join, and it gives one row per master id. For each event the date-time subquery
     * unions its earliest occurrence that starts after now with its latest occurrence overall, and
     * the outer MIN picks the earlier of the two. For occurrences at 100, 200 and 300 with now=150
     * the branches give 200 and 300, so 200 is used. With now=400 only the second branch has a
     * row, so 300 is used.
     */
    public List listFavoriteEvents() {
        // The current time is pasted into the SQL as a decimal literal instead of being bound, so
        // the subquery compares start times against it as a number.
        String currentTimeMillis = "" + System.currentTimeMillis();

        String sql = "SELECT distinct ev._id AS event_id,ev.col_event_menu AS event_menu,ev.col_title AS title,ev.col_event_type AS event_type,ev.col_allday AS is_allday,ev.col_start_only AS start_only,ev.col_private AS private_type,MIN(dt.col_start_datetime) AS start_datetime,MIN(dt.col_end_datetime) AS end_datetime,ev.col_master_id AS event_master_id,ev.col_master_version AS event_master_version,ev.col_timezone as event_timezone,ev.col_end_timezone as event_end_timezone,COUNT(ef.col_event) AS follow_count,MAX(ef.col_master_version) AS follow_latest_version,nt.col_is_confirmed AS is_confirmed,nt.col_type AS notification_type,nt.col_received_datetime AS notification_recieved_datetime,em.facility_name,em.facility_num,favorite.version,favorite.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,fileinfo.file_count FROM tab_cb_schedule_events AS ev LEFT JOIN (select _id, col_event, (col_start_datetime) col_start_datetime, (col_end_datetime) col_end_datetime from (select dt._id, col_event, min(col_start_datetime) col_start_datetime, min(col_end_datetime) col_end_datetime from tab_cb_schedule_eventdatetimes as dt,tab_cb_schedule_events AS ev where ev._id = col_event and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id) and col_start_datetime > "
                + currentTimeMillis
                + " group by ev._id union select dt._id, dt.col_event, max(dt.col_start_datetime) col_start_datetime, max(dt.col_end_datetime) col_end_datetime from tab_cb_schedule_eventdatetimes as dt,tab_cb_schedule_events AS ev where ev._id = col_event and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id) group by ev._id)) AS dt ON ev._id = dt.col_event and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id)  LEFT JOIN tab_cb_notifications AS nt ON ev.col_master_id = nt.col_item_master_id LEFT JOIN tab_cb_schedule_eventfollows AS ef ON ev._id = ef.col_event  join tab_cb_favorite favorite on ev.col_master_id = favorite.item LEFT JOIN (SELECT member.col_event as col_event,member.col_member_name as facility_name,facility.facility_num as facility_num FROM (SELECT m.col_event as col_event,min(col_member_order) as min_order,count(m._id) as facility_num from tab_cb_schedule_eventmembers m, tab_cb_schedule_events e WHERE m.col_member_type=3 and e._id = m.col_event group by m.col_event) as facility JOIN tab_cb_schedule_eventmembers as member on member.col_event=facility.col_event and facility.min_order=member.col_member_order and member.col_member_type = 3) as em ON ev._id = em.col_event LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = ev.col_master_id and pending.col_action <> 'ActionTypeScheduleFollowAdd' and pending.col_action <> 'ActionTypeScheduleFollowDelete') or (pending.col_relative_id = ev.col_master_id and (pending.col_action = 'ActionTypeScheduleFollowAdd' or pending.col_action = 'ActionTypeScheduleFollowDelete')) LEFT JOIN (SELECT COUNT(files._id) AS file_count,files.col_schedule_master_id AS col_schedule_master_id FROM tab_cb_schedule_file files,tab_cb_schedule_events event WHERE files.col_schedule_master_id = event.col_master_id GROUP BY files.col_schedule_master_id)AS fileinfo on fileinfo.col_schedule_master_id = ev.col_master_id group by ev.col_master_id order by favorite.creat_time desc";

        Cursor cursor = null;
        List arrayList = null;
        EventBean eventBean;
        try {
            cursor = this.database.rawQuery(sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                arrayList = new ArrayList();

                do {
                    eventBean = readEvent(cursor);
                    // Events without a start or end time are skipped
                    if (!(eventBean.getStartTime() == 0 || eventBean.getEndTime() == 0)) {
                        arrayList.add(eventBean);
                    }
                } while (cursor.moveToNext());
                // The list is re-sorted in Java after filtering, so ValueDescComparator decides
                // the final order. Collections.sort is stable, so items the comparator treats as
                // equal keep the SQL order by favorite creation time.
                Collections.sort(arrayList, new ValueDescComparator());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Removes every notification whose item master id has a row with no matching event and a type
     * other than 2. Because the outer delete matches by master id, it removes all notification
     * rows that share such an id, whatever their type.
     */
    public void deleteOrphanNotifications() {
        this.database.execSQL("delete from tab_cb_notifications where col_item_master_id in (select n.col_item_master_id from tab_cb_notifications n where not exists ( select m.col_master_id from tab_cb_schedule_events m where m.col_master_id = n.col_item_master_id) and n.col_type <>2)");
    }

    /**
     * Maps columns by position, not by alias, so callers must select the shared 28-column list in
     * its exact order. Columns 28 and up are left for the caller to read.
     */
    private EventBean readEvent(Cursor cursor) {
        EventBean eventBean = new EventBean();
        eventBean.setEventId(cursor.getString(0));
        eventBean.setLocation(cursor.getString(1));
        eventBean.setDetail(cursor.getString(2));
        eventBean.setUrl(cursor.getString(3));
        // Only the string "1" counts as all-day. A null column gives false.
        eventBean.setAllDay(cursor.getString(4) != null && cursor.getString(4).equals("1"));
        eventBean.setDeletable(cursor.getString(4) != null && cursor.getString(5).equals("1"));
        eventBean.setGroup(cursor.getString(6));
        eventBean.setStartTime(cursor.getLong(7));
        eventBean.setEndTime(cursor.getLong(8));
        eventBean.setOwner(cursor.getString(9));
        eventBean.setCreator(cursor.getString(10));
        eventBean.setSourceId(cursor.getString(11));
        eventBean.setTag(cursor.getString(12));
        eventBean.setCommentCount(cursor.getInt(13));
        eventBean.setLastUpdater(cursor.getString(14));
        // A null confirmation column, which is what a missing notification row produces through
        // the left join, counts as read. Only the value "0" marks the item unread.
        eventBean.setRead(cursor.getString(15) == null || !cursor.getString(15).equals("0"));
        eventBean.setCategory(cursor.getString(16));
        eventBean.setSubject(cursor.getString(17));
        eventBean.setMemo(cursor.getString(18));
        eventBean.setPriority(cursor.getInt(19));
        // The favorite flag comes from column 20, favorite.version. Column 21, the favorite
        // creation time, becomes the sort key on the next line.
        if (h.e(cursor.getString(20))) {
            eventBean.setFavorite(false);
        } else {
            eventBean.setFavorite(true);
        }
        eventBean.setSortKey(cursor.getLong(21));
        // TransferTask.fromCursor starts at column 22, where the pending action, id, status,
        // message and creation date begin.
        eventBean.setSettings(TransferTask.fromCursor(cursor, 22));
        // Set from the attached-file count in column 27, and true when at least one file was
        // counted.
        eventBean.setVisible(cursor.getInt(27) > 0);
        return eventBean;
    }

    /**
     * Finds occurrences that overlap a range for every event except masterId, skipping event type
     * 4 and non-zero all-day values. It has no GROUP BY, so each matching date-time row is its own
     * entry. Its select list has a different order from the shared one (timezones at 7–8, start
     * and end at 9–10), which is why it maps rows inline instead of calling readEvent.
     */
    public List findEventsInRangeExcept(String masterId, String from, String to) {
        List arrayList = null;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT distinct ev._id AS event_id,ev.col_event_menu AS event_menu,");
            sb.append("ev.col_title AS title,ev.col_event_type AS event_type,ev.col_allday AS is_allday,");
            sb.append("ev.col_start_only AS start_only,ev.col_private AS private_type,ev.col_timezone as event_timezone, ev.col_end_timezone as event_end_timezone,");
            sb.append("dt.col_start_datetime AS start_datetime,dt.col_end_datetime AS end_datetime,");
            sb.append("ev.col_master_id AS event_master_id,ev.col_master_version AS event_master_version,");
            sb.append("nt.col_is_confirmed AS is_confirmed,nt.col_type AS notification_type,");
            sb.append("nt.col_received_datetime AS notification_recieved_datetime ");
            sb.append("FROM tab_cb_schedule_events AS ev LEFT JOIN tab_cb_schedule_eventdatetimes AS dt ON ev._id = dt.col_event ");
            sb.append("LEFT JOIN tab_cb_notifications AS nt ON ev.col_master_id = nt.col_item_master_id ");
            sb.append("WHERE ev.col_master_id <> ? and ev.col_event_type<>4 and ev.col_allday=0");
            String[] args;
            // An equal from and to is a zero-length point. For from=to=1000, an occurrence
            // 1000–1000 matches the first test and 900–1100 the second, while 900–1000 matches
            // neither because its end is not after 1000.
            if (from.equals(to)) {
                // Five values for the five placeholders: the excluded master id, then from and to
                // for each of the two point tests.
                args = new String[]{masterId, from, to, from, to};
                sb.append(" and ((dt.col_start_datetime = ? and dt.col_end_datetime >= ?)");
                sb.append(" or (dt.col_start_datetime < ? and dt.col_end_datetime > ?) )");
            } else {
                // Seven values: the excluded master id, then from and to for each of the three
                // overlap tests. With from=1000 and to=2000, an occurrence 1500–2500 matches by
                // its start and 900–2000 matches the third test, because that test's end bound is
                // inclusive.
                args = new String[]{masterId, from, to, from, to, from, to};
                sb.append(" and ((dt.col_start_datetime >= ? and dt.col_start_datetime < ? )");
                sb.append(" or (dt.col_end_datetime > ? and dt.col_end_datetime < ? )");
                sb.append(" or (dt.col_start_datetime < ? and dt.col_end_datetime >= ? ) )");
            }
            sb.append(" and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id)");
            sb.append(" ORDER BY dt.col_start_datetime asc,dt.col_end_datetime asc");
            cursor = this.database.rawQuery(sb.toString(), args);
            // Returning from inside the try still runs the finally block, so the cursor is closed
            // here too.
            if (KunaiCommonUtil.isCursorEmpty(cursor)) {
                return null;
            }

            arrayList = new ArrayList();
            do {
                EventBean eventBean = new EventBean();
                eventBean.setEventId(cursor.getString(0));
                eventBean.setLocation(cursor.getString(1));
                eventBean.setDetail(cursor.getString(2));
                eventBean.setUrl(cursor.getString(3));
                // The WHERE clause requires col_allday=0, so this is false for every row this
                // query returns.
                eventBean.setAllDay(cursor.getString(4).equals("1"));
                eventBean.setDeletable(cursor.getString(5).equals("1"));
                eventBean.setGroup(cursor.getString(6));
                eventBean.setSourceId(cursor.getString(7));
                eventBean.setTag(cursor.getString(8));
                eventBean.setStartTime(cursor.getLong(9));
                eventBean.setEndTime(cursor.getLong(10));
                eventBean.setOwner(cursor.getString(11));
                eventBean.setCreator(cursor.getString(12));
                eventBean.setRead(cursor.getString(15) == null || !cursor.getString(13).equals("0"));
                // In this query, column 14 is the notification type and column 15 the received
                // time, so category and subject take those values.
                eventBean.setCategory(cursor.getString(14));
                eventBean.setSubject(cursor.getString(15));
                arrayList.add(eventBean);
            } while (cursor.moveToNext());

            return arrayList;
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /**
     * Builds one NotificationQuery per notification master id, newest received first. The FROM
     * part and any filtering on from, to and limit come from NotificationQuery.buildQuery. The
     * joins refer to the alias nt, so that fragment has to introduce the notification table under
     * that name.
     */
    public List findNotifications(long from, long to, int limit) {
        String currentTimeMillis = "" + System.currentTimeMillis();
        // The event table is left-joined from the notifications, so a notification whose event is
        // gone still yields a row, with null event columns. The date-time subquery picks
        // occurrences the same way listFavoriteEvents does.
        String joinClause = "LEFT JOIN tab_cb_schedule_events AS ev ON ev.col_master_id = nt.col_item_master_id LEFT JOIN (select _id, col_event, (col_start_datetime) col_start_datetime, (col_end_datetime) col_end_datetime from (select dt._id, col_event, min(col_start_datetime) col_start_datetime, min(col_end_datetime) col_end_datetime from tab_cb_schedule_eventdatetimes as dt,tab_cb_schedule_events AS ev where ev._id = col_event and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id) and  col_start_datetime > "
                + currentTimeMillis
                + " group by ev._id union select dt._id, dt.col_event, max(dt.col_start_datetime) col_start_datetime, max(dt.col_end_datetime) col_end_datetime from tab_cb_schedule_eventdatetimes as dt,tab_cb_schedule_events AS ev where ev._id = col_event and not exists (select col_date from tab_cb_schedule_repeatexcepts where col_date = dt._id) group by ev._id)) AS dt ON ev._id = dt.col_event  LEFT JOIN tab_cb_schedule_eventfollows AS ef ON ev._id = ef.col_event LEFT JOIN tab_cb_favorite favorite on nt.col_item_master_id = favorite.item LEFT JOIN (SELECT member.col_event as col_event,member.col_member_name as facility_name,facility.facility_num as facility_num FROM (SELECT m.col_event as col_event,min(col_member_order) as min_order,count(m._id) as facility_num from tab_cb_schedule_eventmembers m,tab_cb_schedule_events e WHERE m.col_member_type=3 and e._id = m.col_event group by m.col_event) as facility JOIN tab_cb_schedule_eventmembers as member on member.col_event=facility.col_event and facility.min_order=member.col_member_order and member.col_member_type = 3) as em ON ev._id = em.col_event LEFT JOIN tab_cb_pending_pendingitems as pending on (pending.col_master_id = ev.col_master_id and pending.col_action <> 'ActionTypeScheduleFollowAdd' and pending.col_action <> 'ActionTypeScheduleFollowDelete') or (pending.col_relative_id = ev.col_master_id and (pending.col_action = 'ActionTypeScheduleFollowAdd' or pending.col_action = 'ActionTypeScheduleFollowDelete')) LEFT JOIN (SELECT COUNT(files._id) AS file_count,files.col_schedule_master_id AS col_schedule_master_id FROM tab_cb_schedule_file files,tab_cb_schedule_events event WHERE files.col_schedule_master_id = event.col_master_id GROUP BY files.col_schedule_master_id)AS fileinfo on fileinfo.col_schedule_master_id = ev.col_master_id  group by nt.col_item_master_id order by nt.col_received_datetime desc";
        // The select list continues the 28 readEvent columns with five notification columns
        // (module, subject, sender, content, master id), which the loop reads at positions 28 to
        // 32.
        String selectClause = ApiParameterWriter.concat("SELECT distinct ev._id AS event_id,ev.col_event_menu AS event_menu,ev.col_title AS title,ev.col_event_type AS event_type,ev.col_allday AS is_allday,ev.col_start_only AS start_only,ev.col_private AS private_type,MIN(dt.col_start_datetime) AS start_datetime,MIN(dt.col_end_datetime) AS end_datetime,ev.col_master_id AS event_master_id,ev.col_master_version AS event_master_version,ev.col_timezone as event_timezone,ev.col_end_timezone as event_end_timezone,COUNT(ef.col_event) AS follow_count,MAX(ef.col_master_version) AS follow_latest_version,nt.col_is_confirmed AS is_confirmed,nt.col_type AS notification_type,nt.col_received_datetime AS notification_recieved_datetime,em.facility_name,em.facility_num,favorite.version,favorite.creat_time,pending.col_action as pending_action,pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,fileinfo.file_count ,",
                "nt.col_module_id AS notification_module,nt.col_subject AS notification_subject,nt.col_sender_name AS notification_sender,nt.col_content AS notification_content,nt.col_item_master_id as notification_master_id ");

        Cursor cursor = null;
        List list = null;
        String[] selectionArgs;
        // The first part is a query fragment, the optional second part holds the selection arguments separated by "E"
        String[] parts = NotificationQuery.buildQuery(from, to, limit).split(File.pathSeparator);
        // The pieces are passed as select list, query fragment, then join clause, and the fragment
        // must fit between the select list and the LEFT JOINs.
        final String format = ApiParameterWriter.appendAll(ApiParameterWriter.newBuilder(selectClause), parts[0], joinClause);

        // Without a second part, rawQuery receives null arguments, so the fragment may only
        // contain ? placeholders when the second part supplies values for them.
        if (parts.length > 1) {
            selectionArgs = parts[1].split("E");
        } else {
            selectionArgs = null;
        }

        try {
            cursor = this.database.rawQuery(format, selectionArgs);

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                do {
                    NotificationQuery notificationQuery = new NotificationQuery();
                    EventBean eventBean = readEvent(cursor);
                    String category = eventBean.getCategory();
                    MailRecord mailRecord = new MailRecord();
                    // The read flag is stored as "1" for read or "0" for unread, and the
                    // notification type as cc.
                    mailRecord.setFrom(eventBean.isRead() ? "1" : "0");
                    mailRecord.setCc(category);
                    // Given readEvent's positions, the subject here is the notification received
                    // time from column 17.
                    mailRecord.setMessageId(eventBean.getSubject());

                    // Columns 28 to 30 are the notification module, subject and sender.
                    mailRecord.setDate(cursor.getString(28));
                    mailRecord.setBcc(cursor.getString(29));
                    mailRecord.setFolder(cursor.getString(30));

                    // Rows where the check on the event id holds and the check on the category
                    // does not get special handling. A category other than "2" is rewritten to "2"
                    // and no subject is set. Category "2", like every row outside this branch,
                    // takes the notification content from column 31 as its subject.
                    if (h.e(eventBean.getEventId()) && !h.e(category)) {
                        ChangeOperation deleteOperation = ChangeOperation.DELETE;
                        if (!category.equals("2")) {
                            ChangeOperation deletedOperation = ChangeOperation.DELETE;
                            mailRecord.setCc("2");
                        } else {
                            mailRecord.setSubject(cursor.getString(31));
                        }
                    } else {
                        mailRecord.setSubject(cursor.getString(31));
                    }

                    // Column 32 is the notification's item master id.
                    mailRecord.setTitle(cursor.getString(32));
                    // Each result carries the mapped event as its data and the MailRecord as its
                    // item.
                    notificationQuery.setData(eventBean);
                    notificationQuery.setItem(mailRecord);
                    list.add(notificationQuery);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }
}
