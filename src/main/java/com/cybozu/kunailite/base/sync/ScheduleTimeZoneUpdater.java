/*
 * Moves a repeating schedule event's start and end fields to new zone IDs when the owner's time
 * zones have to be replaced. updateRepeatSchedules first asks TimeZoneManager whether zone
 * handling applies. It then takes new primary and secondary IDs either from the timezones saved
 * for the owner in EventTable or by resolving the owner's zone names through
 * TimeZoneManager.resolveTimeZoneId. If either ID changed on a live repeat event, it rewrites the
 * event's dates and times in the new zones. Finally it stores the chosen IDs on the shared
 * ScheduleInfoBean owner.
 */
package com.cybozu.kunailite.base.sync;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.database.EventTable;

import java.util.Calendar;
import java.util.TimeZone;

public final class ScheduleTimeZoneUpdater {

    /**
     * The bean whose owner and event are read and rewritten in place, so the changes show up for
     * anyone holding the same bean.
     */
    private ScheduleInfoBean scheduleManager;

    public ScheduleTimeZoneUpdater(ScheduleInfoBean scheduleManager) {
        this.scheduleManager = scheduleManager;
    }

    public void updateRepeatSchedules(Context context) {
        try {
            TimeZoneManager timeZoneManager = new TimeZoneManager(context);
            // Returning here leaves both the event and the owner's zones untouched.
            if (!timeZoneManager.needsTimeZoneUpdate()) {
                return;
            }
            ScheduleOwnerBean owner = this.scheduleManager.getOwner();
            if (owner == null) {
                return;
            }
            boolean primaryUpdated = false;
            boolean secondaryUpdated = false;
            String primaryId = null;
            String secondaryId = null;
            // The new IDs come from one of two sources: the EventTable row for this owner, or
            // recomputing them from the owner's own zone names.
            if (this.scheduleManager.isStoredTimeZone()) {
                String ownerId = owner.getId();
                ReferenceCountedDatabase dbConnection =
                        DatabaseManager.getInstance(context, AppType.SCHEDULE);
                // The acquired handle is released in the finally block, whether findTimezones
                // returns or throws.
                SQLiteDatabase db = dbConnection.acquire();
                EventTable eventTable = new EventTable(db);
                ScheduleOwnerBean storedInfo = null;
                try {
                    storedInfo = eventTable.findTimezones(ownerId);
                } catch (SQLException sqlex) {
                    // The SQLException is wrapped in a KunaiException that carries a database
                    // error code and the driver message.
                    KunaiException ex = new KunaiException(sqlex);
                    ex.setCode("cbmb_database_00001");
                    ex.setDetail(sqlex.getMessage());
                    throw ex;
                } finally {
                    dbConnection.release();
                }
                // With no stored row, both IDs stay null and both flags stay false. The event is
                // then left alone, and the owner's zones are set to null at the end.
                if (storedInfo != null) {
                    primaryId = storedInfo.getTimezone();
                    secondaryId = storedInfo.getEndTimezone();
                    primaryUpdated = !owner.getTimezone().equals(primaryId);
                    // The end zone is compared only when h.e returns false for the stored end
                    // zone. If h.e holds but the primary changed, the end zone follows the primary
                    // and is flagged, so the event's start and end both move.
                    if (!h.e(secondaryId)) {
                        secondaryUpdated = !secondaryId.equals(owner
                                .getEndTimezone());
                    }
                    if (h.e(secondaryId) && primaryUpdated) {
                        secondaryId = primaryId;
                        secondaryUpdated = true;
                    }
                }
            } else {
                // Both names go through resolveTimeZoneId using the same Calendar. When the start
                // and end names are equal, the second lookup is skipped and the primary result is
                // reused.
                Calendar calendar = Calendar.getInstance();
                TimeZone primaryZone = KunaiCommonUtil.getTimeZoneByName(owner
                        .getTimezone());
                calendar.setTimeZone(primaryZone);
                primaryId = timeZoneManager.resolveTimeZoneId(calendar);
                if (owner.getTimezone()
                        .equals(owner.getEndTimezone())) {
                    secondaryId = primaryId;
                } else {
                    TimeZone secondaryZone = KunaiCommonUtil
                            .getTimeZoneByName(owner.getEndTimezone());
                    calendar.setTimeZone(secondaryZone);
                    secondaryId = timeZoneManager.resolveTimeZoneId(calendar);
                }
                // A flag is set when resolution returned an ID that differs from the owner's name,
                // for example a different zone with the same raw offset.
                secondaryUpdated = !secondaryId.equals(owner.getEndTimezone());
                primaryUpdated = !primaryId.equals(owner.getTimezone());

            }

            // Only non-deleted events whose type is exactly "repeat" are shifted. Other events
            // still have their owner zones overwritten below.
            if ((secondaryUpdated || primaryUpdated)
                    && !Boolean.valueOf(owner.isDeleted())
                    && "repeat".equals(owner.getEventType())) {
                ScheduleEvent rawData = this.scheduleManager.getEvent();
                // Keep this block before the primary one: it reads the start time and end date
                // fields that the primary block rewrites.
                if (secondaryUpdated) {
                    // The end date is paired with the start time, and the end time with the start
                    // date. Each pair is parsed in the old end zone and formatted in the new one,
                    // and a part is skipped when h.e holds for it.
                    if (!h.e(rawData.getEndDate())) {
                        long date = KunaiCommonUtil.parseDateMillis(
                                rawData.getEndDate() + " " + rawData.getStartTime(),
                                "yyyy-MM-dd HH:mm:ss", owner.getEndTimezone());
                        String updated = KunaiCommonUtil.formatMillisWithZone(
                                secondaryId, date, "yyyy-MM-dd");
                        this.scheduleManager.getEvent().setEndDate(updated);
                    }
                    if (!h.e(rawData.getEndTime())) {
                        long date = KunaiCommonUtil.parseDateMillis(
                                rawData.getStartDate() + " " + rawData.getEndTime(),
                                "yyyy-MM-dd HH:mm:ss", owner.getEndTimezone());
                        String updated = KunaiCommonUtil.formatMillisWithZone(
                                secondaryId, date, "HH:mm:ss");
                        this.scheduleManager.getEvent().setEndTime(updated);
                    }
                }
                if (primaryUpdated) {
                    // Start date and time are parsed together in the old primary zone and split
                    // out again in the new one, so a shift across midnight also moves the date.
                    // For example, 00:30:00 in a zone one hour ahead of the new zone becomes
                    // 23:30:00 on the previous day.
                    long date = KunaiCommonUtil.parseDateMillis(
                            rawData.getStartDate() + " " + rawData.getStartTime(),
                            "yyyy-MM-dd HH:mm:ss", owner.getTimezone());
                    String updatedStartDate = KunaiCommonUtil
                            .formatMillisWithZone(primaryId, date, "yyyy-MM-dd");
                    this.scheduleManager.getEvent().setStartDate(updatedStartDate);
                    String updatedEndDate = KunaiCommonUtil.formatMillisWithZone(
                            primaryId, date, "HH:mm:ss");
                    this.scheduleManager.getEvent().setStartTime(updatedEndDate);
                }
            }
            // Runs whether or not any event field changed, so the owner ends up with the IDs
            // chosen above whenever no exception occurred.
            this.scheduleManager.getOwner().setTimezone(primaryId);
            this.scheduleManager.getOwner().setEndTimezone(secondaryId);
        } catch (Throwable thrown) {
            // Rethrows the caught Throwable unchanged; the catch adds no handling of its own.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave a method that declares none. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
