/*
 * Reads and writes schedule data by pairing local SQLite reads with server calls made through
 * ScheduleEventService. Local reads acquire the schedule or base database handle and run one DAO
 * call. They turn any android SQLException into a KunaiException with code "cbmb_database_00001"
 * and release the handle in a finally block. Server writes send an XmlElement request or call a
 * service method, then pass the affected event ids to ScheduleSyncer.applyChanges or store each
 * returned event through ScheduleSyncer.saveEvent. Several of them then cancel all alarms and
 * broadcast an Intent to ScheduleAlarmService. getMonthEvents feeds findEvents into buildSchedule,
 * which spreads the events across one bucket per day.
 */
package com.cybozu.kunailite.schedule.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import androidx.core.app.h;

import com.cybozu.kunailite.base.database.GroupDao;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.base.sync.ScheduleTimeZoneUpdater;
import com.cybozu.kunailite.common.bean.Bookmark;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.provider.Marker;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.database.FavoriteDao;
import com.cybozu.kunailite.common.database.NotificationDao;
import com.cybozu.kunailite.common.database.PendingDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.alarm.RecurrenceExpander;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.bean.ScheduleDetailBean;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.ScheduleInfo;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.bean.ScheduleSummary;
import com.cybozu.kunailite.schedule.bean.ScheduleTargetBuilder;
import com.cybozu.kunailite.schedule.bean.StringPair;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;
import com.cybozu.kunailite.schedule.database.EventCustomerInfoDao;
import com.cybozu.kunailite.schedule.database.EventDateTimeTable;
import com.cybozu.kunailite.schedule.database.EventFollowTable;
import com.cybozu.kunailite.schedule.database.EventMemberTable;
import com.cybozu.kunailite.schedule.database.EventMenuDao;
import com.cybozu.kunailite.schedule.database.EventTable;
import com.cybozu.kunailite.schedule.database.FacilityDao;
import com.cybozu.kunailite.schedule.database.FacilityGroupDao;
import com.cybozu.kunailite.schedule.database.FacilityGroupMembershipDao;
import com.cybozu.kunailite.schedule.database.FacilityGroupTreeDao;
import com.cybozu.kunailite.schedule.database.FacilityProfileDao;
import com.cybozu.kunailite.schedule.database.RepeatExceptTable;
import com.cybozu.kunailite.schedule.database.RepeatInfoTable;
import com.cybozu.kunailite.schedule.database.ScheduleEventDao;
import com.cybozu.kunailite.schedule.database.ScheduleFileDao;
import com.cybozu.kunailite.schedule.database.ScheduleProfileDao;
import com.cybozu.kunailite.schedule.database.SearchHistoryDao;
import com.cybozu.kunailite.schedule.database.TempFacilityTable;
import com.cybozu.kunailite.schedule.parser.ScheduleParser;
import com.cybozu.kunailite.schedule.service.ScheduleEventService;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps no state beyond the two database handles and the context from DbRepository, so each call
 * builds its own DAOs, services and syncers.
 */
public class ScheduleRepository extends DbRepository implements Marker {
    /**
     * Handle to the schedule database, used for events, follows, facilities and search history.
     * Each acquire() on it here is matched by a release() in a finally block.
     */
    private final ReferenceCountedDatabase scheduleDatabase;
    /**
     * Handle to the base database, used for users, groups and login-user details. getEventDetail
     * and syncMembers hold it together with the schedule handle.
     */
    private final ReferenceCountedDatabase baseDatabase;

    /**
     * Both handles come from DatabaseManager, keyed by AppType: one for SCHEDULE and one for BASE.
     */
    public ScheduleRepository(Context context) {
        super(context);
        scheduleDatabase = DatabaseManager.getInstance(context, AppType.SCHEDULE);
        baseDatabase = DatabaseManager.getInstance(context, AppType.BASE);
    }

    /**
     * Sends a ScheduleLeaveEvents request with one event_id element, then passes the id to
     * ScheduleSyncer.applyChanges in the first slot, the same slot removeEvent uses; the
     * participate methods use the second slot. If executeRequest or h.a throws, applyChanges is
     * not reached and the local copy is left as it was.
     */
    private void leaveEvent(String paramString) throws KunaiException {
        BaseService localScheduleEventService = new ScheduleEventService(this.context);
        XmlElement localXmlElement2 = new XmlElement("ScheduleLeaveEvents");
        XmlElement localXmlElement3 = new XmlElement("parameters");
        XmlElement localXmlElement4 = new XmlElement("event_id");
        localXmlElement4.addAttribute("xmlns", "");
        localXmlElement4.setText(paramString);
        localXmlElement3.addChild(localXmlElement4);
        localXmlElement2.addChild(localXmlElement3);
        localScheduleEventService.setAction("ScheduleLeaveEvents");
        // The response goes to h.a and is otherwise discarded, so nothing from it reaches the
        // local update.
        h.a(localScheduleEventService.executeRequest(localXmlElement2, 0));
        ScheduleSyncer localScheduleSyncer = new ScheduleSyncer(this.context);
        List localList = new ArrayList();
        localList.add(paramString);
        localScheduleSyncer.applyChanges(localList, null);
    }

    private void participateEvent(String paramString) throws KunaiException {
        BaseService localScheduleEventService = new ScheduleEventService(this.context);
        XmlElement localXmlElement2 = new XmlElement("ScheduleParticipateEvents");
        XmlElement localXmlElement3 = new XmlElement("parameters");
        XmlElement localXmlElement4 = new XmlElement("event_id");
        localXmlElement4.addAttribute("xmlns", "");
        localXmlElement4.setText(paramString);
        localXmlElement3.addChild(localXmlElement4);
        localXmlElement2.addChild(localXmlElement3);
        localScheduleEventService.setAction("ScheduleParticipateEvents");
        // The response is kept here and searched for an id on its schedule_event element.
        XmlElement localXmlElement5 = h.b(localScheduleEventService.executeRequest(localXmlElement2, 0));
        String str = new ScheduleParser().findValue(localXmlElement5, "schedule_event", "id");
        // A returned id other than "0" replaces the requested one before syncing. Example:
        // requesting "120" and getting back "345" syncs ["345"], while getting back "0" syncs
        // ["120"].
        if (!str.equals("0")) {
            paramString = str;
        }
        ScheduleSyncer localScheduleSyncer = new ScheduleSyncer(this.context);
        List localList = new ArrayList();
        localList.add(paramString);
        localScheduleSyncer.applyChanges(null, localList);
    }

    /**
     * Sends ScheduleParticipateEventsToRepeatEvent for one occurrence, identified by the event id,
     * the repeat target type and the date; returns the id of the event the server now holds.
     */
    private String participateRepeatEvent(String paramString1, String paramString2, String paramString3) throws KunaiException {
        BaseService localScheduleEventService = new ScheduleEventService(this.context);
        XmlElement localXmlElement2 = new XmlElement("ScheduleParticipateEventsToRepeatEvent");
        XmlElement localXmlElement3 = new XmlElement("parameters");
        XmlElement localXmlElement4 = new XmlElement("operation");
        localXmlElement4.addAttribute("xmlns", "");
        // The event id is sent twice, as the event_id attribute and as the element text, next to
        // the type and date attributes taken from the caller.
        localXmlElement4.addAttribute("event_id", paramString1);
        localXmlElement4.addAttribute("type", paramString2);
        localXmlElement4.addAttribute("date", paramString3);
        localXmlElement4.setText(paramString1);
        localXmlElement3.addChild(localXmlElement4);
        localXmlElement2.addChild(localXmlElement3);
        localScheduleEventService.setAction("ScheduleParticipateEventsToRepeatEvent");
        XmlElement localXmlElement5 = h.b(localScheduleEventService.executeRequest(localXmlElement2, 0));
        // The new id is read from the modified element. As in participateEvent, "0" keeps the
        // requested id, and the id that is synced is also the one returned.
        String str = new ScheduleParser().findValue(localXmlElement5, "modified", "id");
        if (!str.equals("0")) {
            paramString1 = str;
        }
        ScheduleSyncer localScheduleSyncer = new ScheduleSyncer(this.context);
        List localList = new ArrayList();
        localList.add(paramString1);
        localScheduleSyncer.applyChanges(null, localList);
        return paramString1;
    }

    /**
     * Calls removeEventsFromRepeat on the server with the event id and the link URL and label that
     * saveEvent passes in. It then deletes the local copy of that id and stores the events the
     * server returns. saveEventAndNotify and rescheduleAlarms follow the same save-and-alarm
     * sequence.
     */
    private void refreshEvents(String paramString1, String paramString2, String paramString3) throws KunaiException {
        ScheduleEventService localScheduleEventService = new ScheduleEventService(this.context);
        List localList1 = localScheduleEventService.removeEventsFromRepeat(paramString1, paramString2, paramString3);
        ScheduleSyncer localScheduleSyncer = new ScheduleSyncer(this.context);
        // The local copy is removed even when the server returns nothing. Because the removal
        // comes before the returned events are saved, a returned event that reuses the same id is
        // written after the deletion.
        localScheduleSyncer.removeEvent(paramString1);
        if (!KunaiCommonUtil.isCollectionEmpty(localList1)) {
            ArrayList localArrayList = new ArrayList();
            Iterator localIterator1 = localList1.iterator();
            while (true) {
                if (!localIterator1.hasNext()) {
                    break;
                }
                ScheduleInfoBean localScheduleInfoBean = (ScheduleInfoBean) localIterator1.next();
                ScheduleOwnerBean localScheduleOwnerBean = localScheduleInfoBean.getOwner();
                // Only beans whose members include the current user, as
                // ScheduleHelper.containsCurrentUser decides, are saved. An owner id is recorded
                // only once its bean is saved, so the first passing bean per id wins, and a
                // failing bean does not block a later one with the same id.
                if (!localArrayList.contains(localScheduleOwnerBean.getId()) &&
                    ScheduleHelper.containsCurrentUser(localScheduleInfoBean.getMembers())) {
                    localArrayList.add(localScheduleOwnerBean.getId());
                    localScheduleSyncer.saveEvent(localScheduleInfoBean);
                }
            }
        }
        // Alarms are cancelled only after the local rows are rewritten, and the broadcast targets
        // the ScheduleAlarmService class explicitly.
        ScheduleAlarmService.cancelAllAlarms(this.context);
        this.context.sendBroadcast(new Intent(this.context, ScheduleAlarmService.class));
    }

    /**
     * Same flow as refreshEvents, but the server call is leaveRepeatEvent; returns the id of the
     * event the server split off (the repeat event's own id when none).
     */
    private String rescheduleAlarms(String paramString1, String paramString2, String paramString3) throws KunaiException {
        ScheduleEventService localScheduleEventService = new ScheduleEventService(this.context);
        List localList1 = localScheduleEventService.leaveRepeatEvent(paramString1, paramString2, paramString3);
        // str starts as the repeat event's id. It is returned unchanged when the server sends back
        // nothing, or only beans with that same id.
        String str = paramString1;
        ScheduleSyncer localScheduleSyncer = new ScheduleSyncer(this.context);
        localScheduleSyncer.removeEvent(paramString1);
        if (!KunaiCommonUtil.isCollectionEmpty(localList1)) {
            ArrayList localArrayList = new ArrayList();
            Iterator localIterator1 = localList1.iterator();
            while (true) {
                if (!localIterator1.hasNext()) {
                    break;
                }
                ScheduleInfoBean localScheduleInfoBean = (ScheduleInfoBean) localIterator1.next();
                ScheduleOwnerBean localScheduleOwnerBean = localScheduleInfoBean.getOwner();
                // Every returned owner id that differs from the original overwrites str, whether
                // or not that bean is later saved, so the last differing id wins. Example:
                // original "50" with returned ids "50" and "77" gives "77".
                if (!localScheduleOwnerBean.getId().equals(paramString1)) {
                    str = localScheduleOwnerBean.getId();
                }
                if (!localArrayList.contains(localScheduleOwnerBean.getId()) &&
                    ScheduleHelper.containsCurrentUser(localScheduleInfoBean.getMembers())) {
                    localArrayList.add(localScheduleOwnerBean.getId());
                    localScheduleSyncer.saveEvent(localScheduleInfoBean);
                }
            }
        }
        ScheduleAlarmService.cancelAllAlarms(this.context);
        this.context.sendBroadcast(new Intent(this.context, ScheduleAlarmService.class));
        return str;
    }

    /**
     * Sends ScheduleRemoveEvents for one id and, as in leaveEvent, passes the id to applyChanges
     * in the first slot. A failure in the request throws before local state is touched.
     */
    private void removeEvent(String paramString) throws KunaiException {
        BaseService localScheduleEventService = new ScheduleEventService(this.context);
        XmlElement localXmlElement2 = new XmlElement("ScheduleRemoveEvents");
        XmlElement localXmlElement3 = new XmlElement("parameters");
        XmlElement localXmlElement4 = new XmlElement("event_id");
        localXmlElement4.addAttribute("xmlns", "");
        localXmlElement4.setText(paramString);
        localXmlElement3.addChild(localXmlElement4);
        localXmlElement2.addChild(localXmlElement3);
        localScheduleEventService.setAction("ScheduleRemoveEvents");
        h.a(localScheduleEventService.executeRequest(localXmlElement2, 0));
        ScheduleSyncer localScheduleSyncer = new ScheduleSyncer(this.context);
        List localList = new ArrayList();
        localList.add(paramString);
        localScheduleSyncer.applyChanges(localList, null);
    }

    /**
     * Routes one event to a server operation chosen by its event type and the flag. A type other
     * than "2" goes to leaveEvent when the flag is true and to removeEvent when it is false. Type
     * "2" with a non-null event goes to rescheduleAlarms or refreshEvents in the same way.
     * insertEvent passes false and updateEvent passes true, and a null bean or null owner makes
     * this a no-op.
     */
    private void saveEvent(ScheduleInfoBean paramScheduleInfoBean, boolean paramBoolean) throws KunaiException {
        if (paramScheduleInfoBean != null) {
            try {
                ScheduleOwnerBean localScheduleOwnerBean = paramScheduleInfoBean.getOwner();
                ScheduleEvent localScheduleEvent = paramScheduleInfoBean.getEvent();
                if (localScheduleOwnerBean != null) {
                    String str1 = localScheduleOwnerBean.getEventType();
                    String str2 = localScheduleOwnerBean.getId();
                    RecordSyncRepository localRecordSyncRepository = new RecordSyncRepository(this.context, AppType.SCHEDULE);
                    // The sync key defaults to the schedule AppType prefix. It is replaced by
                    // LocalDataSync.queryItems when LaunchHelper.isApiAtLeast130 is true, and the
                    // same key is then used for both the update and the notification delete.
                    String str3 = AppType.SCHEDULE.getPrefix();
                    if (LaunchHelper.isApiAtLeast130(this.context)) {
                        str3 = new LocalDataSync(this.context).queryItems(AppTypeMatcher.getScheduleIds());
                    }
                    // updateIfNewer runs before the server call and is not undone here if that
                    // call throws. deleteNotification below is reached only when the chosen branch
                    // completes.
                    localRecordSyncRepository.updateIfNewer(str2, str3, str3);
                    if (!str1.equals("2")) {
                        if (paramBoolean) {
                            leaveEvent(str2);
                        } else {
                            removeEvent(str2);
                        }
                    } else if (localScheduleEvent != null) {
                        if (paramBoolean) {
                            // For type "2" with the flag set, the owner's id in the caller's bean
                            // is overwritten with the id rescheduleAlarms returns.
                            localScheduleOwnerBean.setId(rescheduleAlarms(str2, paramScheduleInfoBean.getLink().getUrl(),
                                    paramScheduleInfoBean.getLink().getLabel()));
                        } else {
                            // Both type "2" branches pass the link URL and label as the second and
                            // third arguments. A type "2" bean with a null event reaches neither
                            // branch and makes no server call, yet updateIfNewer and
                            // deleteNotification still run.
                            refreshEvents(str2, paramScheduleInfoBean.getLink().getUrl(),
                                    paramScheduleInfoBean.getLink().getLabel());
                        }
                    }
                    localRecordSyncRepository.deleteNotification(str2, str3);
                }
            } catch (SQLException localSQLException) {
                // Only SQLException is wrapped here; a KunaiException from the server helpers
                // propagates unchanged.
                KunaiException localKunaiException = new KunaiException(localSQLException);
                localKunaiException.setCode("cbmb_database_00001");
                localKunaiException.setDetail(localSQLException.getMessage());
                throw localKunaiException;
            }
        }
    }

    /**
     * Registers the follow on the server first and inserts the local row only after that call
     * returns, so a server failure leaves the local table unchanged. The value addFollows returns
     * is ignored here; registerFollow is the variant that uses it.
     */
    public void addFollow(EventFollowBean paramEventFollowBean) throws KunaiException {
        new ScheduleEventService(this.context).addFollows(paramEventFollowBean.getUserName(), paramEventFollowBean.getUserId(),
                paramEventFollowBean.getEventType(), paramEventFollowBean.getStartTime());
        // The database is acquired after the network call, so the handle is not held while the
        // server request runs.
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        EventFollowTable localEventFollowTable = new EventFollowTable(localSQLiteDatabase);
        try {
            localEventFollowTable.insert(paramEventFollowBean);
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * The follow is removed on the server before its local row, which is found by the follow id
     * kept in the avatar URL field.
     */
    public void deleteFollow(EventFollowBean paramEventFollowBean) throws KunaiException {
        new ScheduleEventService(this.context).removeFollows(paramEventFollowBean.getAvatarUrl());
        // Same ordering as addFollow: the handle is acquired only after removeFollows returns, and
        // a server failure throws before the local delete.
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            new EventFollowTable(localSQLiteDatabase).deleteByMasterId(paramEventFollowBean);
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Delegates to RecordSyncRepository.resetDatabase for the schedule AppType, without acquiring
     * the schedule handle here.
     */
    public void clearCache() {
        new RecordSyncRepository(this.context, AppType.SCHEDULE).resetDatabase();
    }

    /**
     * Empties seventeen DAOs on the schedule database, calling clear() on each in turn.
     */
    public void clearDatabase() throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            // No transaction is started in this method. If one clear() throws, the DAOs before it
            // stay emptied, those after it are left as they were, and the SQLException surfaces as
            // a KunaiException.
            new EventCustomerInfoDao(localSQLiteDatabase).clear();
            new EventDateTimeTable(localSQLiteDatabase).clear();
            new EventTable(localSQLiteDatabase).clear();
            new EventFollowTable(localSQLiteDatabase).clear();
            new EventMemberTable(localSQLiteDatabase).clear();
            new RepeatExceptTable(localSQLiteDatabase).clear();
            new RepeatInfoTable(localSQLiteDatabase).clear();
            new TempFacilityTable(localSQLiteDatabase).clear();
            new FacilityDao(localSQLiteDatabase).clear();
            new FacilityGroupDao(localSQLiteDatabase).clear();
            new FacilityGroupTreeDao(localSQLiteDatabase).clear();
            new FacilityGroupMembershipDao(localSQLiteDatabase).clear();
            new EventMenuDao(localSQLiteDatabase).clear();
            new ScheduleProfileDao(localSQLiteDatabase).clear();
            new FavoriteDao(localSQLiteDatabase).clear();
            new NotificationDao(localSQLiteDatabase).clear();
            new PendingDao(localSQLiteDatabase).clear();
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Dispatches on the owner's event type. Any type but "2" goes to participateEvent with the
     * owner id, while "2" goes to participateRepeatEvent with the id, link URL and link label.
     */
    public void deleteEvent(ScheduleInfoBean paramScheduleInfoBean) throws KunaiException {
        try {
            if (!paramScheduleInfoBean.getOwner().getEventType().equals("2")) {
                participateEvent(paramScheduleInfoBean.getOwner().getId());
                return;
            }
            // The owner's id in the passed bean is replaced with the id the server reported, so
            // callers that read the bean afterwards see the new id.
            paramScheduleInfoBean.getOwner().setId(participateRepeatEvent(paramScheduleInfoBean.getOwner().getId(),
                    paramScheduleInfoBean.getLink().getUrl(), paramScheduleInfoBean.getLink().getLabel()));
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        }
    }

    /**
     * Both bounds reach findEventsInRange as strings; getMonthEvents supplies them as decimal
     * millisecond values.
     */
    public List findEvents(String paramString1, String paramString2) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        ScheduleEventDao localScheduleEventDao = new ScheduleEventDao(localSQLiteDatabase);
        try {
            List localList = localScheduleEventDao.findEventsInRange(paramString1, paramString2);
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Facilities are read from the schedule database, while groups and users are read from the
     * base database.
     */
    public ArrayList getFacilitiesByIds(String[] paramArrayOfString) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            ArrayList localArrayList = new FacilityDao(localSQLiteDatabase).findFacilitiesByIds(paramArrayOfString);
            return localArrayList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Groups come from the base database through GroupDao, unlike facilities.
     */
    public ArrayList getGroupsByIds(String[] paramArrayOfString) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.baseDatabase.acquire();
        try {
            ArrayList localArrayList = new GroupDao(localSQLiteDatabase).getGroupsByIds(paramArrayOfString);
            return localArrayList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.baseDatabase.release();
        }
    }

    /**
     * Reads from the server, not the local database. The single id is sent to getEventsById, and
     * the first bean returned gets ScheduleHelper.distributeMembers applied. Returns null when the
     * service yields an empty list.
     */
    public ScheduleInfoBean getEventById(String paramString) {
        List localList = new ArrayList();
        localList.add(paramString);
        ScheduleEventService localScheduleEventService =
                new ScheduleEventService(this.context);
        ScheduleInfoBean localScheduleInfoBean = null;
        List localList1 = localScheduleEventService.getEventsById(localList, null, null);
        if (!KunaiCommonUtil.isCollectionEmpty(localList1)) {
            // The cast requires getEventsById to return a LinkedList whenever its result is
            // non-empty.
            localScheduleInfoBean = (ScheduleInfoBean) ((LinkedList) localList1).get(0);
            ScheduleHelper.distributeMembers(localScheduleInfoBean);
        }
        return localScheduleInfoBean;
    }

    /**
     * Builds the full detail bean for one event from local rows. The GroupBean supplies the lookup
     * key, the start and end for time spans, a user id that enables the conflict check, and the id
     * excluded from that check. The owner's local id keys the repeat info, temporary dates,
     * customer info, time spans, follows and members; attached files use the owner's id. Both
     * handles are held for the whole build and released together.
     */
    public ScheduleInfoBean getEventDetail(GroupBean paramGroupBean) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        SQLiteDatabase localSQLiteDatabase1 = this.baseDatabase.acquire();
        ScheduleInfoBean localScheduleInfoBean;
        try {
            ScheduleOwnerBean localScheduleOwnerBean;
            try {
                localScheduleOwnerBean = new EventTable(localSQLiteDatabase).findByMasterId(paramGroupBean);
            } catch (SQLException localSQLException) {
                KunaiException localKunaiException = new KunaiException(localSQLException);
                localKunaiException.setCode("cbmb_database_00001");
                localKunaiException.setDetail(localSQLException.getMessage());
                throw localKunaiException;
            }
            // An unknown event, or one for which h.e(eventType) is true, fails with code
            // "cbmb_schedule_00001" instead of returning a partly empty bean.
            if ((localScheduleOwnerBean == null) ||
                    (h.e(localScheduleOwnerBean.getEventType()))) {
                KunaiException localKunaiException = new KunaiException();
                localKunaiException.setCode("cbmb_schedule_00001");
                throw localKunaiException;
            }
            localScheduleInfoBean = new ScheduleInfoBean();
            localScheduleInfoBean.setOwner(localScheduleOwnerBean);
            String str1 = localScheduleOwnerBean.getLocalId();
            // When h.e is true for the local id, the type-specific lookups are skipped and the
            // event and temporary dates stay unset. Type "2" reads repeat info into the event and
            // type "3" reads date-time rows into temporary dates; other types set neither.
            if (!h.e(str1)) {
                if (localScheduleOwnerBean.getEventType().equals("2")) {
                    ScheduleEvent localScheduleEvent;
                    try {
                        localScheduleEvent = new RepeatInfoTable(localSQLiteDatabase).findRepeatInfo(str1);
                    } catch (SQLException localSQLException) {
                        KunaiException localKunaiException = new KunaiException(localSQLException);
                        localKunaiException.setCode("cbmb_database_00001");
                        localKunaiException.setDetail(localSQLException.getMessage());
                        throw localKunaiException;
                    }
                    localScheduleInfoBean.setEvent(localScheduleEvent);
                } else if (localScheduleOwnerBean.getEventType().equals("3")) {
                    EventDateTimeTable localEventDateTimeTable = new EventDateTimeTable(localSQLiteDatabase);
                    List localList;
                    try {
                        localList = localEventDateTimeTable.listEventDetails(str1);
                    } catch (SQLException localSQLException) {
                        KunaiException localKunaiException = new KunaiException(localSQLException);
                        localKunaiException.setCode("cbmb_database_00001");
                        localKunaiException.setDetail(localSQLException.getMessage());
                        throw localKunaiException;
                    }
                    localScheduleInfoBean.setTemporaryDates(localList);
                }
            }
            // Files are the one lookup keyed by the owner's id instead of its local id.
            String str = localScheduleOwnerBean.getId();
            List localList;
            try {
                localList = new ScheduleFileDao(localSQLiteDatabase).listFilesForSchedule(str);
            } catch (SQLException localSQLException) {
                KunaiException localKunaiException = new KunaiException(localSQLException);
                localKunaiException.setCode("cbmb_database_00001");
                localKunaiException.setDetail(localSQLException.getMessage());
                throw localKunaiException;
            }
            localScheduleInfoBean.setExternalFiles(localList);
            ScheduleDetailBean localScheduleDetailBean;
            try {
                localScheduleDetailBean = new EventCustomerInfoDao(localSQLiteDatabase).findByEventId(str1);
            } catch (SQLException localSQLException) {
                KunaiException localKunaiException = new KunaiException(localSQLException);
                localKunaiException.setCode("cbmb_database_00001");
                localKunaiException.setDetail(localSQLException.getMessage());
                throw localKunaiException;
            }
            localScheduleInfoBean.setDetail(localScheduleDetailBean);
            // getEventsForPeriod returns a non-empty list whenever it returns normally, which the
            // conflict check below relies on when it reads index 0.
            localScheduleInfoBean.setTimeSpans(getEventsForPeriod(localScheduleOwnerBean.getEventType(), str1,
                    paramGroupBean.getStart(), paramGroupBean.getEnd(), localSQLiteDatabase));
            // Follows are read here with the flag false. getEventsByCategory reaches the same
            // query with a caller-chosen flag, after turning a master id into this local id.
            localScheduleInfoBean.setFollows(queryEventsByCategory(str1, localSQLiteDatabase, false));
            // Conflicts are computed only when four things hold: h.e is false for the GroupBean's
            // user id, the type is not "4", all-day is "0", and time spans exist. The first span's
            // start and end, passed through h.b, form the window, and the GroupBean's id is
            // excluded. Otherwise conflicts stay unset.
            if ((!h.e(paramGroupBean.getUserId())) && (!localScheduleInfoBean.getOwner().getEventType().equals("4"))
                    && (localScheduleInfoBean.getOwner().getAllDay().equals("0"))
                    && (localScheduleInfoBean.getTimeSpans() != null)) {
                String str2 = h.b(Long.valueOf(((TimeSpanBean) localScheduleInfoBean.getTimeSpans().get(0)).getStart()));
                String str3 = h.b(Long.valueOf(((TimeSpanBean) localScheduleInfoBean.getTimeSpans().get(0)).getEnd()));
                String str4 = paramGroupBean.getId();
                List localList1;
                try {
                    localList1 = new ScheduleEventDao(localSQLiteDatabase).findEventsInRangeExcept(str4, str2, str3);
                } catch (SQLiteException localSQLiteException) {
                    KunaiException localKunaiException = new KunaiException(localSQLiteException);
                    localKunaiException.setCode("cbmb_database_00001");
                    localKunaiException.setDetail(localSQLiteException.getMessage());
                    throw localKunaiException;
                }
                localScheduleInfoBean.setConflicts(localList1);
            }
            HashMap localHashMap;
            try {
                // EventMemberTable receives both handles. Its map is read under the keys "member",
                // "facility" and "group", and a null map leaves all three lists unset.
                localHashMap = new EventMemberTable(localSQLiteDatabase, localSQLiteDatabase1).listMembers(str1);
            } catch (SQLException localSQLException) {
                KunaiException localKunaiException = new KunaiException(localSQLException);
                localKunaiException.setCode("cbmb_database_00001");
                localKunaiException.setDetail(localSQLException.getMessage());
                throw localKunaiException;
            }
            if (localHashMap != null) {
                localScheduleInfoBean.setMembers((List) localHashMap.get("member"));
                localScheduleInfoBean.setFacilities((List) localHashMap.get("facility"));
                localScheduleInfoBean.setGroups((List) localHashMap.get("group"));
            }
        } finally {
            // Both handles are released on every path out of the try, including the not-found
            // exception.
            this.scheduleDatabase.release();
            this.baseDatabase.release();
        }
        return localScheduleInfoBean;
    }

    /**
     * Reads through findNotifications, passing both millisecond bounds and the int through
     * unchanged.
     */
    public List getEventsBetween(long paramLong1, long paramLong2, int paramInt) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        ScheduleEventDao localScheduleEventDao = new ScheduleEventDao(localSQLiteDatabase);
        try {
            List localList = localScheduleEventDao.findNotifications(paramLong1, paramLong2, paramInt);
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Returns SearchHistoryDao.getMaxId, read from the same DAO that replaceSetting writes.
     */
    public int getEventCount() throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            int i = new SearchHistoryDao(localSQLiteDatabase).getMaxId();
            return i;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Follows are stored against the event's local integer id. The master id is first turned into
     * that id with getIdByMasterId and then passed as text to the follow query, with the caller's
     * flag passed through.
     */
    public List getEventsByCategory(String paramString, boolean paramBoolean) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            EventTable localEventTable = new EventTable(localSQLiteDatabase);
            int i;
            try {
                i = localEventTable.getIdByMasterId(paramString);
            } catch (SQLException localSQLException) {
                KunaiException localKunaiException = new KunaiException(localSQLException);
                localKunaiException.setCode("cbmb_database_00001");
                localKunaiException.setDetail(localSQLException.getMessage());
                throw localKunaiException;
            }
            List localList = queryEventsByCategory(String.valueOf(i), localSQLiteDatabase, paramBoolean);
            return localList;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Returns the time spans of one event for the detail bean, in one of three ways: the rows
     * found for the type and local id within the range; for type "2" with no range, those rows
     * narrowed to one span; or, when nothing is found, one span built from the range itself.
     */
    private List getEventsForPeriod(String paramString1, String paramString2, String paramString3, String paramString4,
                                    SQLiteDatabase paramSQLiteDatabase) throws KunaiException {
        try {
            List localList = new EventDateTimeTable(paramSQLiteDatabase).findInRange(paramString1, paramString2,
                    paramString3, paramString4);
            // For a repeating event without a requested range, keep only the next upcoming occurrence
            if ((paramString1.equals("2")) && (h.e(paramString3)) && (h.e(paramString4))) {
                ArrayList localArrayList;
                // Example: with spans starting one hour ago, in one hour and in two days, only the
                // span starting in one hour is kept. If every span starts before now, the last
                // span in list order is kept. An empty result becomes null and falls through to
                // the fallback below.
                if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
                    localArrayList = new ArrayList();
                    long l = KunaiCommonUtil.getUtcNowMillis();
                    // The loop stops at the first span, in list order, whose start is not before
                    // now, so the pick depends on the order findInRange returns.
                    for (TimeSpanBean localTimeSpanBean : (List<TimeSpanBean>) localList) {
                        if (localTimeSpanBean.getStart() >= l) {
                            localArrayList.add(localTimeSpanBean);
                            break;
                        }
                    }
                    if (KunaiCommonUtil.isCollectionEmpty(localArrayList)) {
                        localArrayList.add(localList.get(localList.size() - 1));
                    }
                } else {
                    localArrayList = null;
                }
                localList = localArrayList;
            }
            // When nothing matched, one span is built from the requested bounds, with the local id
            // as its event id.
            if (KunaiCommonUtil.isCollectionEmpty(localList)) {
                TimeSpanBean localTimeSpanBean = new TimeSpanBean();
                localTimeSpanBean.setEventId(paramString2);
                // The bounds must be decimal millisecond strings. Any other text makes
                // Long.parseLong throw NumberFormatException, which the SQLException handler does
                // not catch.
                localTimeSpanBean.setStart(Long.parseLong(paramString3));
                localTimeSpanBean.setEnd(Long.parseLong(paramString4));
                ArrayList localArrayList = new ArrayList();
                localList = localArrayList;
                localArrayList.add(localTimeSpanBean);
            }
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        }
    }

    /**
     * Lists rows from EventMenuDao.listMenus on the schedule database.
     */
    public List getFollowList() throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            List localList = new EventMenuDao(localSQLiteDatabase).listMenus();
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * paramInt1 is the year and paramInt2 the zero-based Calendar month. The grid runs from the
     * week start containing the 1st to the week end containing the last day of the month.
     */
    public List getMonthEvents(int paramInt1, int paramInt2) throws KunaiException {
        Calendar localCalendar = Calendar.getInstance();
        // Value 1 equals Calendar.SUNDAY, which makes Sunday this Calendar's first day of week
        // before the week helpers run.
        localCalendar.setFirstDayOfWeek(1);
        localCalendar.set(paramInt1, paramInt2, 1);
        KunaiCommonUtil.setToWeekStart(localCalendar);
        KunaiCommonUtil.getStartOfDayMillis(localCalendar);
        // l1 is the start of the grid's first bucket and becomes buildSchedule's origin.
        long l1 = localCalendar.getTimeInMillis();
        // The 1st of the month is set again because the week start may lie in the previous month,
        // and getActualMaximum must measure this month. For a 31-day month, the end becomes day
        // 31 at 00:00.
        localCalendar.set(paramInt1, paramInt2, 1);
        localCalendar.set(paramInt1, paramInt2, localCalendar.getActualMaximum(Calendar.DATE));
        KunaiCommonUtil.getStartOfDayMillis(localCalendar);
        // Runs to the end of the last day's week, so the grid holds whole week rows.
        KunaiCommonUtil.setToWeekEnd(localCalendar);
        // One day is added past the week end, so l2 is an exclusive bound. countDaysBetween(l1,
        // l2) then gives the bucket count that buildSchedule allocates.
        localCalendar.add(Calendar.DATE, 1);
        long l2 = localCalendar.getTimeInMillis();
        // The event query starts at ScheduleHelper.getSyncEndMillis rather than l1. buildSchedule
        // skips events that end before l1 and clamps earlier starts to bucket 0, so the different
        // lower bound adds no buckets.
        return buildSchedule(
                findEvents(String.valueOf(ScheduleHelper.getSyncEndMillis()),
                        String.valueOf(l2)), l1, KunaiCommonUtil.countDaysBetween(l1, l2));
    }

    /**
     * Returns FacilityProfileDao.listApprovalRequiredIds from the schedule database.
     */
    public List getNotificationList() throws KunaiException {
        try {
            SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
            List localList = new FacilityProfileDao(localSQLiteDatabase).listApprovalRequiredIds();
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Loads history ids for the given int from SearchHistoryDao, the DAO that saveSearchCondition
     * writes through replaceSetting.
     */
    public String getScheduleValue(int paramInt) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            String str = new SearchHistoryDao(localSQLiteDatabase).loadHistoryIds(paramInt);
            return str;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * The profile is loaded with a null argument and cast, so loadProfile must return a
     * ScheduleDetail here or the cast throws ClassCastException.
     */
    public ScheduleDetail getScheduleSetting() throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            ScheduleDetail localScheduleDetail = (ScheduleDetail) new ScheduleProfileDao(localSQLiteDatabase).loadProfile(null);
            return localScheduleDetail;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Builds a pre-checked selection entry for one user from the base database. Returns null when
     * the id has no user detail row.
     */
    public CheckBoxBean getLoginUser(String paramString) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.baseDatabase.acquire();
        CheckBoxBean localCheckBoxBean;
        try {
            List localList = new CheckBoxDao(localSQLiteDatabase).getUserDetailsByIds(new String[]{paramString});
            if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
                ContactInfo localContactInfo = (ContactInfo) localList.get(0);
                localCheckBoxBean = new CheckBoxBean();
                localCheckBoxBean.setKey(paramString);
                // The display value comes from the cached "userName" setting, not from the
                // looked-up row; the row only has to exist and supplies the image.
                localCheckBoxBean.setValue(h.b(SettingsCache.settings.get("userName")));
                // Group id 1 is the value that searchFreeTimes and getEventsByTarget turn into a
                // user element.
                localCheckBoxBean.setGroupId(1);
                // The contact's state becomes the image URL only when h.e is false for it;
                // otherwise the image URL is left unset.
                if (!h.e(localContactInfo.getState())) {
                    localCheckBoxBean.setImageUrl(localContactInfo.getState());
                }
                localCheckBoxBean.setChecked(true);
            } else {
                localCheckBoxBean = null;
            }
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.baseDatabase.release();
        }
        return localCheckBoxBean;
    }

    /**
     * True when ScheduleEventDao.hasMasterEvent finds the given id in the schedule database.
     */
    public boolean existsEvent(String paramString) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        ScheduleEventDao localScheduleEventDao = new ScheduleEventDao(localSQLiteDatabase);
        try {
            return localScheduleEventDao.hasMasterEvent(paramString);
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Names come from the base database's CheckBoxDao, the same DAO that getLoginUser reads.
     */
    public ArrayList getUsersByIds(String[] paramArrayOfString) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.baseDatabase.acquire();
        try {
            ArrayList localArrayList = new CheckBoxDao(localSQLiteDatabase).getUserNamesByIds(paramArrayOfString);
            return localArrayList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.baseDatabase.release();
        }
    }

    /**
     * Passes false to saveEvent, so a type other than "2" goes to removeEvent and type "2" goes to
     * refreshEvents.
     */
    public void insertEvent(ScheduleInfoBean paramScheduleInfoBean) throws KunaiException {
        saveEvent(paramScheduleInfoBean, false);
    }

    /**
     * Asks the server whether this event was removed, without touching local data. A null bean or
     * owner returns false with no request. The query carries one item with the owner's id and
     * version plus a start time. The answer is true only when a returned item has the same id and
     * an operation equal to "REMOVE", ignoring case.
     */
    public boolean isRemovedFromServer(ScheduleInfoBean paramScheduleInfoBean) {
        boolean bool = false;
        if ((paramScheduleInfoBean != null) && (paramScheduleInfoBean.getOwner() != null)) {
            String str = paramScheduleInfoBean.getOwner().getId();
            GroupBean localGroupBean1 = new GroupBean();
            GroupBean localGroupBean2 = new GroupBean();
            localGroupBean2.setId(str);
            localGroupBean2.setVersion(paramScheduleInfoBean.getOwner().getVersion());
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(localGroupBean2);
            localGroupBean1.setEventItems(localArrayList);
            // The start comes from the first time span, formatted in UTC with the
            // yyyy-MM-dd'T'HH:mm:ss'Z' pattern.
            if (!KunaiCommonUtil.isCollectionEmpty(paramScheduleInfoBean.getTimeSpans())) {
                localGroupBean1.setStart(KunaiCommonUtil.formatUtc(((TimeSpanBean) paramScheduleInfoBean.getTimeSpans().get(0)).getStart(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                // When startOnly is "1", the start is moved back 1000 ms, so a span starting at
                // 09:00:00 is sent as 08:59:59.
                if ("1".equals(paramScheduleInfoBean.getOwner().getStartOnly())) {
                    localGroupBean1.setStart(KunaiCommonUtil.formatUtc(((TimeSpanBean) paramScheduleInfoBean.getTimeSpans().get(0)).getStart() - 1000L, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                }
            } else {
                // With no time spans, the start is derived from the "syncSchedulePeriod" setting,
                // which must parse as an int or Integer.parseInt throws.
                localGroupBean1.setStart(KunaiCommonUtil.formatDaysFromToday(Integer.parseInt((String) SettingsCache.settings.get("syncSchedulePeriod"))));
            }
            ScheduleEventService localScheduleEventService = new ScheduleEventService(this.context);
            List localList = localScheduleEventService.getEventVersions(localGroupBean1);
            if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
                Iterator localIterator = localList.iterator();
                while (localIterator.hasNext()) {
                    GroupBean localGroupBean3 = (GroupBean) localIterator.next();
                    String str1 = localGroupBean3.getId();
                    // Items with another id, or with the same id and any other operation, leave
                    // the answer false; the loop stops at the first match.
                    if (("REMOVE".equalsIgnoreCase(localGroupBean3.getOperation())) &&
                            (str.equals(str1))) {
                        bool = true;
                        break;
                    }
                }
            }
        }
        return bool;
    }

    /**
     * Reads through ScheduleEventDao.findUpcomingEvents with the given string.
     */
    public List findFollowsByEvent(String paramString) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        ScheduleEventDao localScheduleEventDao = new ScheduleEventDao(localSQLiteDatabase);
        try {
            List localList = localScheduleEventDao.findUpcomingEvents(paramString);
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Lays events into paramInt day buckets starting at paramLong, with one ScheduleBean per day
     * in order. Each bucket's title is its start in milliseconds as text. Its completed flag is
     * set from the PUBLIC_WORKDAY rows and its hidden flag from the PUBLIC_HOLIDAY rows. Each
     * event is then added to every bucket from its start day to its end day.
     */
    public List buildSchedule(List paramList, long paramLong, int paramInt) {
        ArrayList localArrayList = new ArrayList();
        String str1 = String.valueOf(paramLong);
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(paramLong);
        // str2 is the start of the last bucket (paramLong plus paramInt - 1 days). It bounds the
        // workday and holiday lookups.
        localCalendar.add(Calendar.DATE, paramInt - 1);
        String str2 = String.valueOf(localCalendar.getTimeInMillis());
        // A second ScheduleRepository is created to run queryFilteredBy, which this class inherits
        // from DbRepository.
        DbRepository localDbRepository =
                new ScheduleRepository(this.context);
        try {
            // A KunaiException from either query lands in the catch below before any bucket is
            // built, so the method then returns an empty list.
            List localList1 = localDbRepository.queryFilteredBy(str1, str2, CalendarEventType.PUBLIC_WORKDAY);
            List localList2 = localDbRepository.queryFilteredBy(str1, str2, CalendarEventType.PUBLIC_HOLIDAY);
            ScheduleBean[] arrayOfScheduleBean = new ScheduleBean[paramInt];
            // arrayOfInt[i] counts the events at the head of day i, url "4" ones plus all-day
            // ones, and marks where the next all-day event is inserted.
            int[] arrayOfInt = new int[paramInt];
            localCalendar.setTimeInMillis(paramLong);
            for (int i = 0; i < paramInt; i++) {
                arrayOfInt[i] = 0;
                arrayOfScheduleBean[i] = new ScheduleBean();
                ArrayList localArrayList2 = new ArrayList();
                arrayOfScheduleBean[i].setEvents(localArrayList2);
                arrayOfScheduleBean[i].setTitle(String.valueOf(localCalendar.getTimeInMillis()));
                // containsUserId compares the title text with each row's URL. A day is marked only
                // when a row's URL holds exactly that millisecond string.
                arrayOfScheduleBean[i].setCompleted(containsUserId(arrayOfScheduleBean[i].getTitle(), localList1));
                arrayOfScheduleBean[i].setHidden(containsUserId(arrayOfScheduleBean[i].getTitle(), localList2));
                localCalendar.add(Calendar.DATE, 1);
                localArrayList.add(arrayOfScheduleBean[i]);
            }
            if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext()) {
                    EventBean localEventBean = (EventBean) localIterator.next();
                    long l1 = localEventBean.getStartTime();
                    long l2 = localEventBean.getEndTime();
                    String str3 = localEventBean.getSourceId();
                    String str4 = localEventBean.getTag();
                    // The end zone falls back to the start zone when h.e is true for the tag.
                    if (h.e(str4)) {
                        str4 = str3;
                    }
                    // When h.a() is false, both zones are forced to "Asia/Tokyo" before any
                    // conversion.
                    if (!h.a()) {
                        str3 = "Asia/Tokyo";
                        str4 = "Asia/Tokyo";
                    }
                    // All-day events and url "4" events are formatted as wall-clock text in their
                    // start and end zones, then read back with parseDateToMillis, so their day
                    // placement follows that text. Timed events keep their stored millis.
                    if ((localEventBean.isAllDay()) || ("4".equals(localEventBean.getUrl()))) {
                        String str5 =
                                KunaiCommonUtil.formatMillisWithZone(str3, l1, "yyyy-MM-dd HH:mm:ss");
                        l1 = KunaiCommonUtil.parseDateToMillis(str5, "yyyy-MM-dd HH:mm:ss");
                        str5 = KunaiCommonUtil.formatMillisWithZone(str4, l2, "yyyy-MM-dd HH:mm:ss");
                        l2 = KunaiCommonUtil.parseDateToMillis(str5, "yyyy-MM-dd HH:mm:ss");
                    }
                    // Events that end before the first bucket are skipped; an end exactly at
                    // paramLong still counts.
                    if (l2 >= paramLong) {
                        // j and k are bucket indexes from countDaysBetween. A start before the
                        // grid is clamped to bucket 0. A start after the last bucket is not
                        // clamped, which leaves j above k, so the loop below adds nothing.
                        int j = KunaiCommonUtil.countDaysBetween(paramLong, l1);
                        if (j < 0) {
                            j = 0;
                        }
                        int k = KunaiCommonUtil.countDaysBetween(paramLong, l2);
                        Calendar localCalendar2 = Calendar.getInstance();
                        localCalendar2.setTimeInMillis(l2);
                        // An event ending exactly at midnight does not occupy the following day
                        if ((localCalendar2.get(Calendar.HOUR_OF_DAY) == 0) &&
                                (localCalendar2.get(Calendar.MINUTE) == 0) &&
                                (localCalendar2.get(Calendar.SECOND) ==
                                        0) && (k > j)) {
                            // An event ending at 00:00:00 on day 3 is stored up to day 2. The k > j
                            // guard keeps a zero-length midnight event in its own day.
                            k--;
                        }
                        if (k < 0) {
                            k = 0;
                        }
                        // An end past the grid is clamped to the last bucket. Example with 35
                        // buckets: day offsets 33 to 40 place the event in buckets 33 and 34.
                        if (k > paramInt - 1) {
                            k = paramInt - 1;
                        }
                        for (int m = j; m <= k; m++) {
                            // Order within a bucket: url "4" events are inserted at index 0, so
                            // they appear in reverse arrival order; all-day events follow in
                            // arrival order; timed events are appended last. Example: arrivals
                            // all-day A, "4" B, all-day C and timed D give B, A, C, D.
                            if (localEventBean.getUrl().equals("4")) {
                                arrayOfScheduleBean[m].getEvents().add(0, localEventBean);
                                arrayOfInt[m]++;
                            } else if (localEventBean.isAllDay()) {
                                arrayOfScheduleBean[m].getEvents().add(arrayOfInt[m], localEventBean);
                                arrayOfInt[m]++;
                            } else {
                                arrayOfScheduleBean[m].getEvents().add(localEventBean);
                            }
                        }
                    }
                }
            }
        } catch (KunaiException localKunaiException) {
            // A KunaiException is logged rather than rethrown, so callers get the list built so
            // far.
            Logger.warning(localKunaiException);
        }
        return localArrayList;
    }

    /**
     * Fills each member's account field from local rows. Entries in the first list are matched
     * against users in the base database and take the display name of each user's primary group.
     * Entries in the second list are matched against facilities in the schedule database and take
     * the facility's memo. The base handle is acquired first, and both are released in the finally
     * block.
     */
    public void syncMembers(List paramList,
                            List paramList1) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.baseDatabase.acquire();
        SQLiteDatabase localSQLiteDatabase1 = this.scheduleDatabase.acquire();
        try {
            fillMemberNames(paramList, localSQLiteDatabase, "select A.col_master_id, B.col_display_name from tab_cb_users A,tab_cb_groups B where A.col_primary_group_master_id = B.col_master_id and (");
            fillMemberNames(paramList1, localSQLiteDatabase1, "select A.col_master_id,A.col_memo from tab_cb_facility_facilities A where (");
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.baseDatabase.release();
            this.scheduleDatabase.release();
        }
    }

    /**
     * Registers a follow on the server and returns the id to use afterwards. That is the value
     * addFollows returns, unless h.e is true for it or it is "0", in which case the bean's user
     * name value is returned. For a participant, both values are passed to applyChanges in both
     * slots.
     */
    public String registerFollow(EventFollowBean paramEventFollowBean) throws KunaiException {
        ScheduleEventService localScheduleEventService =
                new ScheduleEventService(this.context);
        String str1 = paramEventFollowBean.getUserName();
        String str2 = localScheduleEventService.addFollows(str1, paramEventFollowBean.getUserId(),
                paramEventFollowBean.getEventType(), paramEventFollowBean.getStartTime());
        List localList = new ArrayList();
        localList.add(str1);
        // Example: a user name value "88" and a returned "91" give ["88", "91"] and return "91"; a
        // returned "0" gives ["88"] and returns "88".
        if (!h.e(str2) && !"0".equals(str2)) {
            localList.add(str2);
            str1 = str2;
        }
        // Non-participants skip the local sync, so only the server call runs for them.
        if (paramEventFollowBean.isParticipant()) {
            new ScheduleSyncer(this.context).applyChanges(localList, localList);
        }
        return str1;
    }

    /**
     * Writes one search-condition string through SearchHistoryDao inside a transaction, deleting
     * any existing copy first when the flag is true. saveSearchCondition passes false, so the
     * delete runs only on the retry after a constraint conflict.
     */
    private void replaceSetting(String paramString, boolean paramBoolean) throws KunaiException {
        SQLiteDatabase localSQLiteDatabase = this.scheduleDatabase.acquire();
        try {
            SearchHistoryDao localSearchHistoryDao = new SearchHistoryDao(localSQLiteDatabase);
            // The delete and insert share one transaction. setTransactionSuccessful is reached
            // only if both calls succeed, and endTransactionIfActive runs on every path.
            localSQLiteDatabase.beginTransaction();
            try {
                if (paramBoolean) {
                    localSearchHistoryDao.delete(paramString);
                }
                localSearchHistoryDao.insert(paramString);
                localSQLiteDatabase.setTransactionSuccessful();
            } finally {
                KunaiCommonUtil.endTransactionIfActive(localSQLiteDatabase);
            }
        } catch (SQLiteConstraintException localSQLiteConstraintException) {
            // SQLiteConstraintException is a subclass of SQLException, so this catch must come
            // before the general one for Java to accept it. The retry runs while this call still
            // holds its acquisition, so the schedule handle is acquired a second time until the
            // retry's own finally releases it.
            Logger.warning(localSQLiteConstraintException);
            // The entry already exists: retry after deleting it
            replaceSetting(paramString, true);
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        } finally {
            this.scheduleDatabase.release();
        }
    }

    /**
     * Creates or updates an event on the server and mirrors the result locally.
     * updateRepeatSchedules runs on the bean before any request, and isUpdate then picks
     * modifyEvents or addEvents. Returned beans are saved with the same current-user and
     * one-per-owner-id rule as refreshEvents, and alarms are cancelled and re-triggered at the
     * end.
     */
    public void saveEventAndNotify(ScheduleInfoBean paramScheduleInfoBean) throws KunaiException {
        ScheduleTimeZoneUpdater localScheduleTimeZoneUpdater =
                new ScheduleTimeZoneUpdater(paramScheduleInfoBean);
        localScheduleTimeZoneUpdater.updateRepeatSchedules(this.context);
        ScheduleEventService localScheduleEventService =
                new ScheduleEventService(this.context);
        ScheduleSyncer localScheduleSyncer =
                new ScheduleSyncer(this.context);
        List localList;
        if (paramScheduleInfoBean.isUpdate()) {
            localList = localScheduleEventService.modifyEvents(paramScheduleInfoBean);
            // For an update, the local copy is removed only after modifyEvents returns, so a
            // failed request leaves it in place.
            localScheduleSyncer.removeEvent(paramScheduleInfoBean.getOwner().getId());
        } else {
            localList = localScheduleEventService.addEvents(paramScheduleInfoBean);
        }
        if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
            ArrayList localArrayList = new ArrayList();
            Iterator localIterator = localList.iterator();
            while (true) {
                if (!localIterator.hasNext()) {
                    break;
                }
                ScheduleInfoBean localScheduleInfoBean = (ScheduleInfoBean) localIterator.next();
                ScheduleOwnerBean localScheduleOwnerBean = localScheduleInfoBean.getOwner();
                if (!localArrayList.contains(localScheduleOwnerBean.getId()) &&
                        (
                                ScheduleHelper.containsCurrentUser(localScheduleInfoBean.getMembers()))) {
                    localArrayList.add(localScheduleOwnerBean.getId());
                    localScheduleSyncer.saveEvent(localScheduleInfoBean);
                }
            }
        }
        ScheduleAlarmService.cancelAllAlarms(this.context);
        this.context.sendBroadcast(new Intent(this.context, ScheduleAlarmService.class));
    }

    /**
     * Asks the server for free time slots. The first candidate's date range is rewritten into one
     * candidate per day, and any other candidates are dropped. The request then lists every
     * candidate and member, and the answer is parsed into a new list.
     */
    public List searchFreeTimes(ScheduleSummary paramScheduleSummary) {
        BaseService localScheduleEventService =
                new ScheduleEventService(this.context);
        List localList1 = paramScheduleSummary.getCandidates();

        // Expand the first candidate into one candidate per day over its date range
        if (!KunaiCommonUtil.isCollectionEmpty(localList1)) {
            // Each bound of the first candidate is parsed twice: with "yyyy-MM-dd" for its day
            // (l1, l2) and with the full UTC pattern. Subtracting the day gives l3 and l4, the
            // start and end times of day as offsets.
            long l1 = KunaiCommonUtil.parseDateToMillis(
                    ((StringPair) localList1.get(0)).getFirst(), "yyyy-MM-dd");
            long l2 = KunaiCommonUtil.parseDateToMillis(
                    ((StringPair) localList1.get(0)).getSecond(), "yyyy-MM-dd");
            long l3 = KunaiCommonUtil.parseDateToMillis(
                    ((StringPair) localList1.get(0)).getFirst(),
                    "yyyy-MM-dd'T'HH:mm:ss'Z'") - l1;
            long l4 = KunaiCommonUtil.parseDateToMillis(
                    ((StringPair) localList1.get(0)).getSecond(),
                    "yyyy-MM-dd'T'HH:mm:ss'Z'") - l2;

            // Clearing works on the list that getCandidates returned, and the XML below reads
            // getCandidates again. The expanded candidates reach the request only if that getter
            // returns the same list object.
            localList1.clear();
            // The loop walks l1 forward one day at a time while that day's start time is not after
            // the final end. Example: offsets 9h and 18h, with the end day two days after the
            // start day, give three candidates, each from 9h to 18h.
            while (l1 + l3 <= l2 + l4) {
                long l5 = l1 + l4;
                // A start offset later than the end offset means the window crosses midnight, so
                // its end moves to the next day. Example: 22h to 2h, with the end day one day
                // later, yields one candidate from 22h to 2h the next day; the second pass fails
                // the loop test.
                if (l3 > l4) {
                    l5 += 86400000L;
                }
                localList1.add(new StringPair(
                        KunaiCommonUtil.formatUtc(l1 + l3, "yyyy-MM-dd'T'HH:mm:ss'Z'"),
                        KunaiCommonUtil.formatUtc(l5, "yyyy-MM-dd'T'HH:mm:ss'Z'")));
                l1 += 86400000L;
            }
        }

        XmlElement localXmlElement1 = new XmlElement("ScheduleSearchFreeTimes");
        XmlElement localXmlElement2 = new XmlElement("parameters");
        localXmlElement2.addAttribute("search_time", paramScheduleSummary.getSearchTime());
        localXmlElement2.addAttribute("search_condition", paramScheduleSummary.getSearchCondition());
        List<StringPair> localList2 = paramScheduleSummary.getCandidates();
        if (!KunaiCommonUtil.isCollectionEmpty(localList2)) {
            for (StringPair localStringPair : localList2) {
                XmlElement localXmlElement3 = new XmlElement("candidate");
                localXmlElement3.addAttribute("start", localStringPair.getFirst());
                localXmlElement3.addAttribute("end", localStringPair.getSecond());
                localXmlElement2.addChild(localXmlElement3);
            }
        }
        List<CheckBoxBean> localList3 = paramScheduleSummary.getMembers();
        if (!KunaiCommonUtil.isCollectionEmpty(localList3)) {
            for (CheckBoxBean localCheckBoxBean : localList3) {
                XmlElement localXmlElement4 = new XmlElement("member");
                XmlElement localXmlElement5;
                // Group id 1 becomes a user element, 4 a facility element, and any other id an
                // organization element; getEventsByTarget maps 3 to a group element instead.
                if (localCheckBoxBean.getGroupId() == 1) {
                    localXmlElement5 = new XmlElement("user");
                } else if (localCheckBoxBean.getGroupId() == 4) {
                    localXmlElement5 = new XmlElement("facility");
                } else {
                    localXmlElement5 = new XmlElement("organization");
                }
                localXmlElement5.addAttribute("id", localCheckBoxBean.getKey());
                localXmlElement4.addChild(localXmlElement5);
                localXmlElement2.addChild(localXmlElement4);
            }
        }
        localXmlElement1.addChild(localXmlElement2);
        localScheduleEventService.setAction("ScheduleSearchFreeTimes");
        // The response passes through h.b before parsing, and candidates are collected into a new
        // list rather than into the bean.
        XmlElement localXmlElement7 = h.b(localScheduleEventService.executeRequest(localXmlElement1, 0));
        ArrayList localArrayList = new ArrayList();
        new ScheduleParser().parseCandidates(localXmlElement7, localArrayList);
        return localArrayList;
    }

    /**
     * Fetches one user's, group's or facility's events from the server for the days from
     * paramLong1 through paramLong2, expands recurrences, and distributes members. Type "3" beans
     * and type "2" beans with all-day "1" are reduced to one bean per owner id, with exception
     * ranges removed from their spans. All other beans are returned as expanded.
     */
    public List getEventsByTarget(long paramLong1, long paramLong2, CheckBoxBean paramCheckBoxBean) throws KunaiException {
        BaseService localScheduleEventService =
                new ScheduleEventService(this.context);
        XmlElement localXmlElement2 = new XmlElement("ScheduleGetEventsByTarget");
        XmlElement localXmlElement3 = new XmlElement("parameters");
        String str1 = KunaiCommonUtil.formatMillisWithZone("UTC", paramLong1, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The end is paramLong2 plus 86400000 ms, one day, so the whole day starting at paramLong2
        // is covered. The start and end pair is formatted in UTC, while the daily pair goes
        // through formatDateMillis.
        String str2 = KunaiCommonUtil.formatMillisWithZone("UTC", paramLong2 + 86400000L, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        localXmlElement3.addAttribute("start", str1);
        localXmlElement3.addAttribute("end", str2);
        localXmlElement3.addAttribute("start_for_daily", KunaiCommonUtil.formatDateMillis(paramLong1, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        localXmlElement3.addAttribute("end_for_daily", KunaiCommonUtil.formatDateMillis(paramLong2 + 86400000L, "yyyy-MM-dd'T'HH:mm:ss'Z'"));

        XmlElement localXmlElement5 = null;
        // Only group ids 3, 1 and 4 produce a target element: group, user and facility
        // respectively.
        if (paramCheckBoxBean.getGroupId() == 3) {
            localXmlElement5 = new XmlElement("group");
            localXmlElement5.addAttribute("xmlns", "");
            localXmlElement5.addAttribute("id", paramCheckBoxBean.getKey());
        } else if (paramCheckBoxBean.getGroupId() == 1) {
            localXmlElement5 = new XmlElement("user");
            localXmlElement5.addAttribute("xmlns", "");
            localXmlElement5.addAttribute("id", paramCheckBoxBean.getKey());
        } else if (paramCheckBoxBean.getGroupId() == 4) {
            localXmlElement5 = new XmlElement("facility");
            localXmlElement5.addAttribute("xmlns", "");
            localXmlElement5.addAttribute("id", paramCheckBoxBean.getKey());
        }
        localXmlElement3.addChild(localXmlElement5);
        localXmlElement2.addChild(localXmlElement3);
        localScheduleEventService.setAction("ScheduleGetEventsByTarget");
        XmlElement localXmlElement6 = h.b(localScheduleEventService.executeRequest(localXmlElement2, 0));
        h.a(localXmlElement6);
        LinkedList localLinkedList = new LinkedList();
        AbstractList localList = localLinkedList;
        if (!KunaiCommonUtil.isCollectionEmpty(localXmlElement6.getChildren())) {
            RecurrenceExpander localRecurrenceExpander = new RecurrenceExpander();
            // RecurrenceExpander fills the list from the response, bounded by the UTC start and
            // end strings.
            localRecurrenceExpander.expand(localXmlElement6, localLinkedList, str1, str2);
            if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
                Iterator localIterator2 = localLinkedList.iterator();
                while (localIterator2.hasNext()) {
                    ScheduleInfoBean localScheduleInfoBean2 = (ScheduleInfoBean) localIterator2.next();
                    // After expansion, a type "2" bean gets version "0" when it has a non-null
                    // event and h.e is true for that event's type.
                    if ((localScheduleInfoBean2.getEvent() != null) &&
                            (h.e(localScheduleInfoBean2.getEvent().getType()))
                            && (localScheduleInfoBean2.getOwner() != null)
                            && ("2".equals(localScheduleInfoBean2.getOwner().getEventType()))) {
                        localScheduleInfoBean2.getOwner().setVersion("0");
                    }
                }
            }
        }
        if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
            ArrayList localList1 = new ArrayList();
            HashMap localHashMap = new HashMap();
            Iterator localIterator1 = localLinkedList.iterator();
            while (localIterator1.hasNext()) {
                ScheduleInfoBean localScheduleInfoBean1 = (ScheduleInfoBean) localIterator1.next();
                ScheduleOwnerBean localScheduleOwnerBean = localScheduleInfoBean1.getOwner();
                // Beans are kept as they are when their type is neither "2" nor "3", or when they
                // are type "2" with an all-day value other than "1". Type "3" beans and all-day
                // "1" type "2" beans go to the per-id handling below.
                if ((!localScheduleOwnerBean.getEventType().equals("3")) && ((!localScheduleOwnerBean.getEventType().equals("2")) || (!localScheduleOwnerBean.getAllDay().equals("1")))) {
                    localList1.add(localScheduleInfoBean1);
                    continue;
                }
                // Only the first bean per owner id of those kinds is kept, and later ones with
                // that id are dropped.
                if (!localHashMap.containsKey(localScheduleOwnerBean.getId())) {
                    localHashMap.put(localScheduleOwnerBean.getId(), "");
                    List localList2 = localScheduleInfoBean1.getTimeSpans();
                    List localList3 = localScheduleInfoBean1.getRepeatExceptions();
                    if ((!KunaiCommonUtil.isCollectionEmpty(localList3)) && (!KunaiCommonUtil.isCollectionEmpty(localList2))) {
                        // Keep only the occurrences that do not overlap any exception range
                        ArrayList localObject2 = new ArrayList();
                        Iterator localIterator3 = localList2.iterator();
                        while (localIterator3.hasNext()) {
                            TimeSpanBean localTimeSpanBean = (TimeSpanBean) localIterator3.next();
                            Iterator localIterator4 = localList3.iterator();
                            boolean flag = false;
                            while (localIterator4.hasNext()) {
                                ScheduleInfo localScheduleInfo = (ScheduleInfo) localIterator4.next();
                                // A span is dropped when its start lies in [exception start,
                                // exception end) or its end lies in (exception start, exception
                                // end]. Example with an exception from 100 to 200: 150 to 250 is
                                // dropped. 50 to 100 and 200 to 300 are kept. 50 to 300 is also
                                // kept, because neither of its ends falls inside the exception.
                                if (((Long.valueOf(localTimeSpanBean.getStart()) < Long.valueOf(localScheduleInfo.getStart())) || (Long.valueOf(localTimeSpanBean.getStart()) >= Long.valueOf(localScheduleInfo.getEnd()))) && ((Long.valueOf(localTimeSpanBean.getEnd()) <= Long.valueOf(localScheduleInfo.getStart())) || (Long.valueOf(localTimeSpanBean.getEnd()) > Long.valueOf(localScheduleInfo.getEnd())))) {
                                    continue;
                                }
                                flag = true;
                                break;
                            }
                            if (!flag) {
                                localObject2.add(localTimeSpanBean);
                            }
                        }
                        // The filtered list replaces the spans only when both exceptions and spans
                        // were present; otherwise the bean keeps its spans.
                        localScheduleInfoBean1.setTimeSpans(localObject2);
                    }
                    localList1.add(localScheduleInfoBean1);
                }
            }
            // distributeMembers runs only on the beans being returned, after filtering. When
            // expansion produced nothing, the empty LinkedList is returned.
            Iterator localIterator5 = localList1.iterator();
            while (localIterator5.hasNext()) {
                ScheduleInfoBean localScheduleInfoBean3 = (ScheduleInfoBean) localIterator5.next();
                ScheduleHelper.distributeMembers(localScheduleInfoBean3);
            }
            localList = localList1;
        }
        return localList;
    }

    /**
     * Turns the selected entries into one query string with ScheduleTargetBuilder and stores it;
     * an empty string is not saved.
     */
    public void saveSearchCondition(ArrayList paramArrayList) throws KunaiException {
        ScheduleTargetBuilder localScheduleTargetBuilder = new ScheduleTargetBuilder();
        String str = localScheduleTargetBuilder.toQueryString(paramArrayList);
        // replaceSetting tries a plain insert first; delete-then-insert is used only after a
        // constraint conflict.
        if (!TextUtils.isEmpty(str)) {
            replaceSetting(str, false);
        }
    }

    /**
     * Passes true to saveEvent, so a type other than "2" goes to leaveEvent. Type "2" goes to
     * rescheduleAlarms, whose returned id replaces the owner's id.
     */
    public void updateEvent(ScheduleInfoBean paramScheduleInfoBean) throws KunaiException {
        saveEvent(paramScheduleInfoBean, true);
    }

    /**
     * Reports whether any Bookmark's URL equals the given string exactly; a list that
     * isCollectionEmpty accepts gives false.
     */
    private boolean containsUserId(String paramString, List paramList) {
        if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext()) {
                Bookmark localBookmark = (Bookmark) localIterator
                        .next();
                if (paramString.equals(localBookmark.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up a name for every member in one query and writes it into each member's account
     * field. Does nothing when the database or the query prefix is null, or when isCollectionEmpty
     * is true for the list.
     */
    private void fillMemberNames(List paramList,
                                 SQLiteDatabase paramSQLiteDatabase, String paramString) {
        if ((paramSQLiteDatabase != null) && (!KunaiCommonUtil.isCollectionEmpty(paramList)) && (paramString != null)) {
            // The prefix ends with an open parenthesis. One "A.col_master_id = ?" clause per
            // member, joined by " or ", and a closing parenthesis complete it. Example: three
            // members give "(A.col_master_id = ? or A.col_master_id = ? or A.col_master_id = ?)"
            // with three bound ids.
            StringBuilder localStringBuilder = new StringBuilder(paramString);
            String[] arrayOfString = new String[paramList.size()];
            int i = 0;
            for (EventsMemberBean localEventsMemberBean : (List<EventsMemberBean>) paramList) {
                // Member type "3" is matched by facility id, and every other type by member
                // id. The same rule is used when reading the results back.
                arrayOfString[i] = localEventsMemberBean.getMobile().equals("3")
                        ? localEventsMemberBean.getDepartment() : localEventsMemberBean.getMemberId();
                if (i != 0) {
                    localStringBuilder.append(" or ");
                }
                localStringBuilder.append("A.col_master_id = ?");
                i++;
            }
            String str = localStringBuilder.append(")").toString();
            HashMap localHashMap = new HashMap();
            Cursor localCursor = null;
            try {
                // Ids are bound as arguments rather than placed in the SQL text. The map keys rows
                // by their first column and stores the second, so a repeated id keeps the last
                // row's value.
                localCursor = paramSQLiteDatabase.rawQuery(str, arrayOfString);
                if (!KunaiCommonUtil.isCursorEmpty(localCursor)) {
                    // The do-while reads a row before its first moveToNext call, so it relies on
                    // the cursor already being on its first row once isCursorEmpty returns false.
                    do {
                        localHashMap.put(localCursor.getString(0), localCursor.getString(1));
                    } while (localCursor.moveToNext());
                }
            } finally {
                KunaiCommonUtil.closeCursor(localCursor);
            }
            for (EventsMemberBean localEventsMemberBean : (List<EventsMemberBean>) paramList) {
                String str1;
                if (localEventsMemberBean.getMobile().equals("3")) {
                    str1 = localEventsMemberBean.getDepartment();
                } else {
                    str1 = localEventsMemberBean.getMemberId();
                }
                // Members whose key had no matching row keep their existing account value.
                if (localHashMap.containsKey(str1)) {
                    localEventsMemberBean.setAccount((String) localHashMap.get(str1));
                }
            }
        }
    }

    /**
     * Uses a database the caller has already acquired and does not release it. Both callers,
     * getEventDetail and getEventsByCategory, hold the schedule handle across this call.
     */
    private List queryEventsByCategory(String paramString,
                                       SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean) throws KunaiException {
        try {
            List localList = new EventFollowTable(paramSQLiteDatabase).listFollows(paramString, paramBoolean);
            return localList;
        } catch (SQLException localSQLException) {
            KunaiException localKunaiException = new KunaiException(localSQLException);
            localKunaiException.setCode("cbmb_database_00001");
            localKunaiException.setDetail(localSQLException.getMessage());
            throw localKunaiException;
        }
    }
}
