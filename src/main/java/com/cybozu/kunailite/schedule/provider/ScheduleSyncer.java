/*
 * Brings the schedule app's local SQLite data in line with the server through XML service
 * requests. applySettings runs master-data sync only when the "syncTimeSchedule" preference is
 * stale: it replaces profiles and menus, diffs facility profiles and facilities against server
 * versions, and rebuilds facility groups. It then always diffs events in the sync window, syncs
 * notification records, deletes orphan notifications and resets alarms. Server version entries are
 * sorted into add, modify and delete ids; modified items are deleted and fetched again in batches
 * of 100. Each acquire of the shared reference-counted database is paired with a release in a
 * finally block, and masterDataSynced decides how much progress the event stage reports.
 */
package com.cybozu.kunailite.schedule.provider;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.EditAction;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.parser.ScheduleParser;
import com.cybozu.kunailite.schedule.service.ScheduleEventService;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.NamedItemBean;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.bean.ScheduleDetailBean;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.ScheduleInfo;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOption;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.bean.StringFlagBean;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;
import com.cybozu.kunailite.schedule.database.AbstractScheduleDao;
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
import com.cybozu.kunailite.schedule.database.TempFacilityTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public class ScheduleSyncer extends DbRepository implements NotifySettings {
   /**
    * Shared handle for the schedule database; every method that uses it calls acquire() and later
    * release() in a finally block, so the reference count returns to its previous value even when
    * a step throws.
    */
   private final ReferenceCountedDatabase scheduleDatabase;
   /**
    * Used by formatLabel to apply queued transfer tasks to local storage.
    */
   private final ScheduleRepository scheduleRepository;
   /**
    * Reset at the start of applySettings and read by syncEvents and fetchEventsInBatches to choose
    * 40 or 60 progress units for the event stage.
    */
   private boolean masterDataSynced; // true once profiles, facilities and facility groups were synced in this run

   /**
    * The database is looked up once per syncer through DatabaseManager for AppType.SCHEDULE; later
    * work acquires and releases it.
    */
   public ScheduleSyncer(Context context) {
      super(context);
      this.scheduleDatabase = DatabaseManager.getInstance(context, AppType.SCHEDULE);
      this.scheduleRepository = new ScheduleRepository(context);
   }

      /**
       * Writes fetched facility rows with FacilityDao.addAll inside a transaction the caller
       * already opened, and turns any SQLException into a KunaiException with code
       * cbmb_database_00001 and the SQL message as detail.
       */
      private void upsertFacilities(List<NamedItemBean> facilities, SQLiteDatabase db) throws KunaiException {
         BaseDao dao = new FacilityDao(db);

         try {
            dao.addAll(facilities);
         } catch (SQLException ex) {
            KunaiException exception = new KunaiException(ex);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(ex.getMessage());
            throw exception;
         }
   }

   @Override
   @SneakyThrows
   public void applySettings(boolean downloadAttachments, boolean sendStateToGaroon, boolean sendStateToServer) {
      // Cleared first so that a run which skips master data gives the event stage the larger
      // 60-unit share.
      this.masterDataSynced = false;
      if(KunaiCommonUtil.isPreferenceStale("syncTimeSchedule", this.context)) {
         // dispatchNotification calls pass a label, a remaining count (-1 when nothing is counted)
         // and a progress increment; here 0 only announces the stage.
         this.dispatchNotification(R.string.sync_common_profile, -1, 0);
         BaseService scheduleEventService = new ScheduleEventService(this.context);
         // The request asks for profiles including system profiles, and the service action is set
         // to the same name before the request is executed.
         XmlElement request = new XmlElement("ScheduleGetProfiles");
         XmlElement parameters = new XmlElement("parameters");
         parameters.addAttribute("include_system_profile", "true");
         request.addChild(parameters);
         scheduleEventService.setAction("ScheduleGetProfiles");
         XmlElement response = scheduleEventService.executeRequest(request, 0);
         ScheduleParser scheduleParser = new ScheduleParser();
         ScheduleDetail scheduleDetail = scheduleParser.parseProfile(response);
         // The database is acquired only after the response has been parsed, so it is not held
         // while the network call runs.
         SQLiteDatabase db = this.scheduleDatabase.acquire();
         ScheduleProfileDao scheduleProfileDao = new ScheduleProfileDao(db);
         EventMenuDao eventMenuDao = new EventMenuDao(db);

         try {
            // Clearing and reinserting happen in one transaction. If an insert throws,
            // setTransactionSuccessful is skipped and the old profile and menus are not replaced
            // by a partial set.
            db.beginTransaction();
            scheduleProfileDao.clear();
            eventMenuDao.clear();
            scheduleProfileDao.insert(scheduleDetail);
            // The profile is always replaced, but menus are inserted only when the parsed member
            // array is non-empty; otherwise the menu table stays cleared.
            if(!KunaiCommonUtil.isStringArrayEmpty(scheduleDetail.getMembers())) {
               eventMenuDao.insertMenus(scheduleDetail.getMembers());
            }

            db.setTransactionSuccessful();
         } catch (SQLException ex) {
            KunaiException exception = new KunaiException(ex);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(ex.getMessage());
            throw exception;
         } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            this.scheduleDatabase.release();
         }

         this.dispatchNotification(R.string.sync_common_profile, -1, 0);
         this.dispatchNotification(R.string.sync_schedule_facility, -1, 0);
         // share of the facility progress left for the facility list itself
         double y;
         // Facility profiles and approval settings are synced only when
         // LaunchHelper.isGaroonApiAtLeast150 returns true.
         if(LaunchHelper.isGaroonApiAtLeast150(this.context)) {
            try {
               db = this.scheduleDatabase.acquire();
               FacilityProfileDao facilityProfileDao = new FacilityProfileDao(db);
               List lastSynced = null;

               try {
                  // The stored profiles are passed to getFacilityProfileVersions, which returns
                  // TaggedItem entries whose count field carries a status.
                  lastSynced = facilityProfileDao.listProfiles();
               } catch (SQLException ex) {
                  KunaiException exception = new KunaiException(ex);
                  exception.setCode("cbmb_database_00001");
                  exception.setDetail(ex.getMessage());
                  throw exception;
               }

               ScheduleEventService facilityProfileService = new ScheduleEventService(this.context);
               List profileVersions = facilityProfileService.getFacilityProfileVersions(lastSynced);
               ArrayList<String> fetchList = new ArrayList<>();
               ArrayList<String> deleteList = new ArrayList<>();
               ArrayList<TaggedItem> facilityProfileList = new ArrayList<>();
               if(!KunaiCommonUtil.isCollectionEmpty(profileVersions)) {
                  Iterator versionIterator = profileVersions.iterator();

                  while(versionIterator.hasNext()) {
                     TaggedItem profileVersion = (TaggedItem)versionIterator.next();
                     // Status 2 marks a profile for deletion by name. Any other status saves the
                     // TaggedItem and queues its name for a detail fetch; for example, statuses
                     // {p1:2, p2:1} give deleteList [p1] and fetchList [p2].
                     int status = profileVersion.getCount();
                     EditAction removeAction = EditAction.REMOVE;
                     if(status == 2) {
                        deleteList.add(profileVersion.getName());
                     } else {
                        facilityProfileList.add(profileVersion);
                        fetchList.add(profileVersion.getName());
                     }
                  }
               }

               List approvalSettings = null;
               if(!KunaiCommonUtil.isCollectionEmpty(fetchList)) {
                  approvalSettings = facilityProfileService.getFacilityProfiles(fetchList);
               }

               try {
                  // Saving profiles, deleting removed ones and saving approval settings share one
                  // transaction, so they are committed together or not at all.
                  db.beginTransaction();
                  if(!KunaiCommonUtil.isCollectionEmpty(facilityProfileList)) {
                     Iterator<TaggedItem> profileIterator = facilityProfileList.iterator();

                     while(profileIterator.hasNext()) {
                        TaggedItem profile = profileIterator.next();
                        facilityProfileDao.saveProfile(profile);
                     }
                  }

                  if(!KunaiCommonUtil.isCollectionEmpty(deleteList)) {
                     Iterator<String> deleteIterator = deleteList.iterator();

                     while(deleteIterator.hasNext()) {
                        String masterId = deleteIterator.next();
                        facilityProfileDao.deleteByMasterId(masterId);
                     }
                  }

                  if(!KunaiCommonUtil.isCollectionEmpty(approvalSettings)) {
                     Iterator approvalIterator = approvalSettings.iterator();

                     while(approvalIterator.hasNext()) {
                        StringFlagBean approvalSetting = (StringFlagBean)approvalIterator.next();
                        facilityProfileDao.saveApprovalSetting(approvalSetting);
                     }
                  }

                  db.setTransactionSuccessful();
               } catch (SQLException ex) {
                  KunaiException exception = new KunaiException(ex);
                  exception.setCode("cbmb_database_00001");
                  exception.setDetail(ex.getMessage());
                  throw exception;
               } finally {
                  KunaiCommonUtil.endTransactionIfActive(db);
               }
            } finally {
               // This outer finally releases the database even when a network call between acquire
               // and the transaction throws.
               this.scheduleDatabase.release();
            }

            this.dispatchNotification(R.string.sync_schedule_facility, -1, 5);
            y = 10.0D;
         } else {
            y = 15.0D;
         }

         List storedFacilities;
         try {
            // Stored facility ids and versions are read first so the server can report only the
            // differences.
            db = this.scheduleDatabase.acquire();
            FacilityDao facilityDao = new FacilityDao(db);

            try {
               storedFacilities = facilityDao.listFacilityIds();
            } catch (SQLException ex) {
               KunaiException exception = new KunaiException(ex);
               exception.setCode("cbmb_database_00001");
               exception.setDetail(ex.getMessage());
               throw exception;
            }
         } finally {
            this.scheduleDatabase.release();
         }

         ScheduleEventService facilityService = new ScheduleEventService(this.context);
         XmlElement versionRequest = new XmlElement("ScheduleGetFacilityVersions");
         XmlElement versionParameters = new XmlElement("parameters");
         // Each stored facility becomes a facility_item element with its id and version. With no
         // stored facilities, the parameters element is sent with no children.
         if(!KunaiCommonUtil.isCollectionEmpty(storedFacilities)) {
            ArrayList<XmlElement> facilityItems = new ArrayList<>(0);
            Iterator facilityIterator = storedFacilities.iterator();

            while(facilityIterator.hasNext()) {
               NamedItemBean facility = (NamedItemBean)facilityIterator.next();
               XmlElement facilityItem = new XmlElement("facility_item");
               facilityItem.addAttribute("xmlns", "");
               facilityItem.addAttribute("id", facility.getId());
               facilityItem.addAttribute("version", facility.getVersion());
               facilityItems.add(facilityItem);
            }

            versionParameters.setChildren(facilityItems);
         }

         versionRequest.addChild(versionParameters);
         facilityService.setAction("ScheduleGetFacilityVersions");
         XmlElement versionResponse = facilityService.executeRequest(versionRequest, 0);
         ScheduleParser facilityParser = new ScheduleParser();
         List facilityVersions = facilityParser.parseFacilityItemList(versionResponse);
         ArrayList<String> deleteFacilityIds = new ArrayList<>();
         ArrayList<String> fetchFacilityIds = new ArrayList<>();
         if(!KunaiCommonUtil.isCollectionEmpty(facilityVersions)) {
            Iterator versionIterator = facilityVersions.iterator();

            while(versionIterator.hasNext()) {
               NamedItemBean facilityVersion = (NamedItemBean)versionIterator.next();
               // "add" only fetches. "modify" deletes and then fetches, so the new row replaces
               // the old one. Any other operation only deletes. For example, [a:add, b:modify,
               // c:remove] gives delete [b, c] and fetch [a, b].
               String operation = facilityVersion.getOperation();
               if(operation.equals("add")) {
                  fetchFacilityIds.add(facilityVersion.getId());
               } else if(operation.equals("modify")) {
                  deleteFacilityIds.add(facilityVersion.getId());
                  fetchFacilityIds.add(facilityVersion.getId());
               } else {
                  deleteFacilityIds.add(facilityVersion.getId());
               }
            }

            db = this.scheduleDatabase.acquire();

            try {
               // Deletions are committed in their own transaction before any fetch, so a modified
               // facility's old row is gone before its refetched row is added.
               if(!KunaiCommonUtil.isCollectionEmpty(deleteFacilityIds)) {
                  try {
                     db.beginTransaction();
                     this.deleteFacilities(deleteFacilityIds, db);
                     db.setTransactionSuccessful();
                  } catch (SQLException ex) {
                     KunaiException exception = new KunaiException(ex);
                     exception.setCode("cbmb_database_00001");
                     exception.setDetail(ex.getMessage());
                     throw exception;
                  } finally {
                     KunaiCommonUtil.endTransactionIfActive(db);
                  }
               }

               if(!KunaiCommonUtil.isCollectionEmpty(fetchFacilityIds)) {
                  // Ids are fetched 100 at a time, matching sublistBatch. For example, 250 ids
                  // give batches at offsets 0, 100 and 200 of sizes 100, 100 and 50.
                  int totalCount = fetchFacilityIds.size();
                  int offset = 0;
                  int currentProgress = 0;

                  while(offset < fetchFacilityIds.size()) {
                     // Before each batch, the remaining count is reported with a zero increment.
                     this.dispatchNotification(R.string.sync_schedule_facility, totalCount - offset, 0);
                     List fetchedFacilities = facilityService.getFacilities(this.sublistBatch(offset, fetchFacilityIds));

                     try {
                        // Each batch is committed on its own, so a failure in a later batch keeps
                        // the facilities stored by earlier batches.
                        db.beginTransaction();
                        if(!KunaiCommonUtil.isCollectionEmpty(fetchedFacilities)) {
                           this.upsertFacilities(fetchedFacilities, db);
                        }

                        db.setTransactionSuccessful();
                     } catch (SQLException ex) {
                        KunaiException exception = new KunaiException(ex);
                        exception.setCode("cbmb_database_00001");
                        exception.setDetail(ex.getMessage());
                        throw exception;
                     } finally {
                        KunaiCommonUtil.endTransactionIfActive(db);
                     }

                     // The processed count uses the number of facilities actually returned plus
                     // the offset, not the requested batch size.
                     int processedCount = fetchedFacilities.size() + offset;
                     int progress = h.a(y, totalCount, processedCount);
                     // currentProgress holds the last cumulative value from h.a, so only the
                     // difference is reported. The stage's increments add up to the last
                     // cumulative value.
                     this.dispatchNotification(R.string.sync_schedule_facility, totalCount - processedCount, progress - currentProgress);
                     offset += 100;
                     currentProgress = progress;
                  }
               } else {
                  // When nothing needs fetching, the whole facility share y is reported in one
                  // step.
                  this.dispatchNotification(R.string.sync_schedule_facility, -1, (int)y);
               }
            } finally {
               this.scheduleDatabase.release();
            }
         } else {
            this.dispatchNotification(R.string.sync_schedule_facility, -1, (int)y);
         }

         this.dispatchNotification(R.string.sync_schedule_facility_group, -1, 0);
         ScheduleEventService groupService = new ScheduleEventService(this.context);
         XmlElement groupRequest = new XmlElement("ScheduleGetFacilityGroupsVersions");
         XmlElement groupParameters = new XmlElement("parameters");
         // no known group versions are sent with this request
         if(!KunaiCommonUtil.isCollectionEmpty((Collection)null)) {
            new ArrayList(0);
            throw null;
         }

         groupRequest.addChild(groupParameters);
         groupService.setAction("ScheduleGetFacilityGroupsVersions");
         XmlElement groupResponse = groupService.executeRequest(groupRequest, 0);
         ScheduleParser groupParser = new ScheduleParser();
         List groupVersions = groupParser.parseFacilityGroupList(groupResponse);
         // Filled with the id of every returned group, whatever its operation, so every group is
         // fetched again.
         ArrayList<String> groupIds = new ArrayList<>(0);

         try {
            db = this.scheduleDatabase.acquire();
            BaseDao facilityGroupDao = new FacilityGroupDao(db);
            BaseDao facilityGroupMemberDao = new FacilityGroupMembershipDao(db);
            BaseDao tree = new FacilityGroupTreeDao(db);
            // The three facility-group tables are cleared and rebuilt on every master sync instead
            // of being diffed. The clears run before, and outside, the batch transactions.
            facilityGroupDao.clear();
            facilityGroupMemberDao.clear();
            tree.clear();
            // With no group versions, the full 5-unit group share is reported at once and the
            // tables stay empty.
            if(KunaiCommonUtil.isCollectionEmpty(groupVersions)) {
               this.dispatchNotification(R.string.sync_schedule_facility_group, -1, 5);
            } else {
               Iterator versionIterator = groupVersions.iterator();

               while(versionIterator.hasNext()) {
                  ItemGroup groupVersion = (ItemGroup)versionIterator.next();
                  groupIds.add(groupVersion.getId());
               }

               if(KunaiCommonUtil.isCollectionEmpty(groupIds)) {
                  this.dispatchNotification(R.string.sync_schedule_facility_group, -1, 5);
               } else {
                  int totalCount = groupIds.size();
                  int offset = 0;
                  int currentProgress = 0;

                  while(offset < groupIds.size()) {
                     this.dispatchNotification(R.string.sync_schedule_facility_group, totalCount - offset, 0);
                     List groups = groupService.getFacilityGroups(this.sublistBatch(offset, groupIds));

                     try {
                        db.beginTransaction();
                        if(!KunaiCommonUtil.isCollectionEmpty(groups)) {
                           // Groups are written first. Then each group's getImages list goes to
                           // the membership table and its getAttachments list to the tree table,
                           // inside the same batch transaction.
                           facilityGroupDao.addAll(groups);
                           Iterator groupIterator = groups.iterator();

                           while(groupIterator.hasNext()) {
                              ItemGroup group = (ItemGroup)groupIterator.next();
                              if(!KunaiCommonUtil.isCollectionEmpty(group.getImages())) {
                                 facilityGroupMemberDao.addAll(group.getImages());
                              }

                              if(!KunaiCommonUtil.isCollectionEmpty(group.getAttachments())) {
                                 tree.addAll(group.getAttachments());
                              }
                           }
                        }

                        db.setTransactionSuccessful();
                     } catch (SQLException ex) {
                        KunaiException exception = new KunaiException(ex);
                        exception.setCode("cbmb_database_00001");
                        exception.setDetail(ex.getMessage());
                        throw exception;
                     } finally {
                        KunaiCommonUtil.endTransactionIfActive(db);
                     }

                     int processedCount = groups.size() + offset;
                     // The group stage is worth 5 units. Batching and delta reporting work as in
                     // the facility loop above.
                     int progress = h.a(5.0D, totalCount, processedCount);
                     this.dispatchNotification(R.string.sync_schedule_facility_group, totalCount - processedCount, progress - currentProgress);
                     offset += 100;
                     currentProgress = progress;
                  }
               }
            }
         } finally {
            this.scheduleDatabase.release();
         }

         // Reached only when every master step succeeded; it marks master data as fresh and gives
         // the event stage the 40-unit share.
         KunaiCommonUtil.saveLastSyncTime("syncTimeSchedule", this.context);
         this.masterDataSynced = true;
      }

      // Event sync and notification sync run on every call, whether or not master data was synced.
      this.notifyIfNeeded(sendStateToServer);

      // Orphan notification rows are removed in a transaction after event sync, so events deleted
      // above are taken into account.
      SQLiteDatabase db = this.scheduleDatabase.acquire();
      try {
         db.beginTransaction();
         ScheduleEventDao scheduleEventDao = new ScheduleEventDao(db);
         scheduleEventDao.deleteOrphanNotifications();
         db.setTransactionSuccessful();
      } catch (SQLException ex) {
         KunaiException exception = new KunaiException(ex);
         exception.setCode("cbmb_database_00001");
         exception.setDetail(ex.getMessage());
         throw exception;
      } finally {
         db.endTransaction();
         this.scheduleDatabase.release();
      }

      // Existing alarms are cancelled and an explicit broadcast is sent to ScheduleAlarmService
      // after the event tables are updated; applyChanges ends the same way.
      ScheduleAlarmService.cancelAllAlarms(this.context);
      this.context.sendBroadcast(new Intent(this.context, ScheduleAlarmService.class));
   }

   /**
    * Wraps one master id in a list and reuses deleteEvents. Only local rows are removed; no server
    * call is made.
    */
   public void removeEvent(String eventId) throws KunaiException {
      ArrayList ids = new ArrayList();
      ids.add(eventId);
      this.deleteEvents(ids);
   }

   /**
    * Returns true when a version check for this single event lists its owner id under "modify", or
    * under the delete group. Returns false when the server returns no versions or lists the id
    * only as added or not at all. formatLabel saves the event only when this is false.
    */
   private boolean isEventAlreadyStored(ScheduleInfoBean event) throws KunaiException {
      boolean result = true;
      GroupBean checkVersionList = new GroupBean();
      String startDate = null;
      // For events whose owner type is "repeat", the date comes from the repeat info (getEvent)
      // instead of the event's own start date.
      if(!event.getOwner().getEventType().equals("repeat")) {
         startDate = event.getStartDate();
      } else {
         startDate = event.getEvent().getStartDate();
      }

      // The yyyy-MM-dd date is parsed to milliseconds and reformatted as a UTC timestamp of the
      // form yyyy-MM-dd'T'HH:mm:ss'Z', which becomes the version window start.
      String startTime = KunaiCommonUtil.formatUtc(KunaiCommonUtil.parseDateToMillis(startDate, "yyyy-MM-dd"), "yyyy-MM-dd'T'HH:mm:ss'Z'");
      checkVersionList.setStart(startTime);
      // The owner's id and version form the only version entry sent, so the server compares just
      // this event.
      String currentUID = event.getOwner().getId();
      String currentUserAccount = event.getOwner().getVersion();
      ArrayList temp = new ArrayList();
      temp.add(new GroupBean(currentUID, currentUserAccount));
      checkVersionList.setEventItems(temp);
      ScheduleEventService service = new ScheduleEventService(this.context);
      List events = service.getEventVersions(checkVersionList);
      if(!KunaiCommonUtil.isCollectionEmpty(events)) {
         ArrayList add = new ArrayList();
         ArrayList modify = new ArrayList();
         ArrayList delete = new ArrayList();
         this.classifyEvents(events, add, modify, delete);
         boolean isNeedWrite = false;
         if(!KunaiCommonUtil.isCollectionEmpty(modify)) {
            Iterator iter = modify.iterator();

            while(iter.hasNext()) {
               String id = (String)iter.next();
               if(id.equals(currentUID)) {
                  isNeedWrite = true;
                  break;
               }
            }
         }

         result = isNeedWrite;
         // Deletions are checked only when no modification matched, and a match there also sets
         // the result to true.
         if(!isNeedWrite && !KunaiCommonUtil.isCollectionEmpty(delete)) {
            Iterator deleteIter = delete.iterator();

            while(deleteIter.hasNext()) {
               String deletedId = (String)deleteIter.next();
               if(deletedId.equals(currentUID)) {
                  result = true;
                  break;
               }
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Runs the event diff for a window starting at formatDaysFromToday(syncSchedulePeriod). The
    * setting is read from SettingsCache and parsed with Integer.parseInt, which throws
    * NumberFormatException on a missing or non-numeric value.
    */
   private void notifyIfNeeded(boolean sendStateToServer) throws KunaiException {
      GroupBean checkVersionList = new GroupBean();
      int syncSchedulePeriod = Integer.parseInt((String)SettingsCache.settings.get("syncSchedulePeriod"));
      String beginTime = KunaiCommonUtil.formatDaysFromToday(syncSchedulePeriod);
      checkVersionList.setStart(beginTime);
      this.syncEvents(checkVersionList);
      // Notification records are synced only when the app_notification resource exists and the
      // caller passed sendStateToServer; otherwise the ScheduleRepository cache is cleared.
      if(this.existsResource(R.string.app_notification) && sendStateToServer) {
         this.dispatchNotification(R.string.sync_common_notification, -1, 0);
         RecordSyncRepository recordRepository = new RecordSyncRepository(this.context, this.scheduleDatabase);
         int syncSchedulePeriods = Integer.parseInt((String)SettingsCache.settings.get("syncSchedulePeriod"));
         // The app code defaults to the schedule prefix and is replaced by
         // LocalDataSync.queryItems when LaunchHelper.isApiAtLeast130 returns true.
         String appCode = AppType.SCHEDULE.getPrefix();
         if(LaunchHelper.isApiAtLeast130(this.context)) {
            LocalDataSync localRecord = new LocalDataSync(this.context);
            appCode = localRecord.queryItems(AppTypeMatcher.getScheduleIds());
         }

         recordRepository.synchronize(appCode, syncSchedulePeriods);
         // The notification stage reports 30 units in one step after synchronize returns.
         this.dispatchNotification(R.string.sync_common_notification, -1, 30);
      } else {
         new ScheduleRepository(this.context).clearCache();
      }

   }

      /**
       * Deletes facility rows by master id through deleteByMasterIds2 inside the caller's
       * transaction, and turns any SQLException into a KunaiException with the shared database
       * code.
       */
      private void deleteFacilities(List<String> facilityIds, SQLiteDatabase db) throws KunaiException {
         BaseDao dao = new FacilityDao(db);

         try {
            dao.deleteByMasterIds2(facilityIds);
         } catch (SQLException ex) {
            KunaiException exception = new KunaiException(ex);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(ex.getMessage());
            throw exception;
         }
   }

   /**
    * Returns true when any event was deleted or fetched. The version request carries every stored
    * master id and version, so the server can answer with add, modify and delete entries for the
    * window in checkVersionList.
    */
   protected boolean syncEvents(GroupBean checkVersionList) throws KunaiException {
      // Facility 15 plus group 5 plus events 40 equals the 60 used when master data was skipped,
      // so the event-stage total before notifications is the same on both paths.
      double y = this.masterDataSynced?40.0D:60.0D;
      boolean x = false;
      this.dispatchNotification(R.string.sync_schedule_events, -1, 0);

      try {
         SQLiteDatabase db = this.scheduleDatabase.acquire();
         EventTable eventTable = new EventTable(db);
         // Any event items already set on checkVersionList are replaced by the stored master
         // versions.
         checkVersionList.setEventItems(eventTable.listMasterVersions());
      } catch (SQLException ex) {
         KunaiException exception = new KunaiException(ex);
         exception.setCode("cbmb_database_00001");
         exception.setDetail(ex.getMessage());
         throw exception;
      } finally {
         this.scheduleDatabase.release();
      }

      ScheduleEventService service = new ScheduleEventService(this.context);
      List versions = service.getEventVersions(checkVersionList);
      if(!KunaiCommonUtil.isCollectionEmpty(versions)) {
         ArrayList delete = new ArrayList();
         ArrayList modify = new ArrayList();
         ArrayList add = new ArrayList();
         this.classifyEvents(versions, add, modify, delete);
         // Cached items are removed only for truly deleted ids, because this runs before modified
         // ids are merged into the delete list.
         KunaiCommonUtil.removeCachedItems(delete, this.context, AppType.SCHEDULE.getPrefix());
         // Modified ids go into both lists, so their old rows are deleted before they are fetched
         // again. For example, [e1:add, e2:modify, e3:remove] deletes [e3, e2] and fetches [e1,
         // e2].
         delete.addAll(modify);
         if(!KunaiCommonUtil.isCollectionEmpty(delete)) {
            this.deleteEvents(delete);
            x = true;
         }

         add.addAll(modify);
         if(!KunaiCommonUtil.isCollectionEmpty(add)) {
            this.fetchEventsInBatches(add, checkVersionList.getStart(), checkVersionList.getEnd());
            x = true;
         } else {
            // With nothing to fetch, the whole event share y is reported at once, just as when no
            // versions come back at all.
            this.dispatchNotification(R.string.sync_schedule_events, -1, (int)y);
         }
      } else {
         this.dispatchNotification(R.string.sync_schedule_events, -1, (int)y);
      }

      return x;
   }

   /**
    * Appends each event id to one of the three lists by its operation; any value other than "add"
    * or "modify" counts as a delete. The lists are appended to, not cleared.
    */
   private void classifyEvents(List<GroupBean> events, List<String> add, List<String> modify, List<String> delete) {
      Iterator<GroupBean> iterator = events.iterator();

      while(iterator.hasNext()) {
         GroupBean event = iterator.next();
         String versionAction = event.getOperation();
         if(versionAction.equals("add")) {
            add.add(event.getId());
         } else if(versionAction.equals("modify")) {
            modify.add(event.getId());
         } else {
            delete.add(event.getId());
         }
      }

   }

   /**
    * Removes events and all their child rows. The event table and file rows are matched by master
    * id, while child tables are matched by the local row id.
    */
   private void deleteEvents(List<String> ids) throws KunaiException {
      try {
         SQLiteDatabase db = this.scheduleDatabase.acquire();
         EventTable eventTable = new EventTable(db);
         AbstractScheduleDao repeatTable = new RepeatInfoTable(db);
         AbstractScheduleDao customerTable = new EventCustomerInfoDao(db);
         AbstractScheduleDao dateTable = new EventDateTimeTable(db);
         AbstractScheduleDao followTable = new EventFollowTable(db);
         AbstractScheduleDao memberTable = new EventMemberTable(db);
         AbstractScheduleDao exceptTable = new RepeatExceptTable(db);
         AbstractScheduleDao facilityTable = new TempFacilityTable(db);
         ScheduleFileDao fileDao = new ScheduleFileDao(db);
         ArrayList<String> localIds = new ArrayList<>(0);
         Iterator<String> master = ids.iterator();

         // Local ids must be resolved before the event rows are deleted, because getIdByMasterId
         // can no longer find them afterwards. A result of 0 means not stored, and that id is
         // skipped for child tables.
         while(master.hasNext()) {
            String idItem = master.next();
            int id = eventTable.getIdByMasterId(idItem);
            if(id != 0) {
               localIds.add(String.valueOf(id));
            }
         }

         try {
            db.beginTransaction();
            // All nine deletes share one transaction, so an event is never left without its
            // children or the other way round.
            eventTable.deleteByMasterIds2(ids);
            repeatTable.deleteByEventIds(localIds);
            customerTable.deleteByEventIds(localIds);
            dateTable.deleteByEventIds(localIds);
            followTable.deleteByEventIds(localIds);
            memberTable.deleteByEventIds(localIds);
            exceptTable.deleteByEventIds(localIds);
            facilityTable.deleteByEventIds(localIds);
            fileDao.deleteFilesForSchedules(ids);
            db.setTransactionSuccessful();
         } catch (SQLException ex) {
            KunaiException exception = new KunaiException(ex);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(ex.getMessage());
            throw exception;
         } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
         }
      } finally {
         this.scheduleDatabase.release();
      }

   }

   /**
    * Fetches events 100 ids at a time within the given window and stores each one through
    * saveEvent, which opens its own transaction per event. Events saved before a failure stay
    * stored.
    */
   private List<ScheduleInfoBean> fetchEventsInBatches(List<String> ids, String beginTime, String endTime) throws KunaiException {
      double y = this.masterDataSynced?40.0D:60.0D;
      int totalCount = ids.size();
      ScheduleEventService service = new ScheduleEventService(this.context);
      int offset = 0;
      int currentCount = 0;

      while(offset < ids.size()) {
         this.dispatchNotification(R.string.sync_schedule_events, totalCount - offset, 0);
         List tmp = service.getEventsById(this.sublistBatch(offset, ids), beginTime, endTime);
         new ArrayList<ScheduleInfoBean>();

         try {
            Iterator iterator = tmp.iterator();

            while(iterator.hasNext()) {
               ScheduleInfoBean event = (ScheduleInfoBean)iterator.next();
               this.saveEvent(event);
            }
         } catch (SQLException ex) {
            KunaiException exception = new KunaiException(ex);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(ex.getMessage());
            throw exception;
         }

         int processedCount = tmp.size() + offset;
         // Progress is reported as increments, as in the facility loop, using the same 40 or 60
         // share chosen by masterDataSynced.
         int progress = h.a(y, totalCount, processedCount);
         this.dispatchNotification(R.string.sync_schedule_events, totalCount - processedCount, progress - currentCount);
         offset += 100;
         currentCount = progress;
      }

      return null;
   }

   /**
    * Inserts one date-time row and returns its row id; callers treat -1 as failure and throw.
    */
   private long insertEventItem(TimeSpanBean data, SQLiteDatabase db) throws KunaiException {
      EventDateTimeTable dateTimeDao = new EventDateTimeTable(db);
      return dateTimeDao.insert(data);
   }

   // returns at most 100 entries starting at ptr
   private List<String> sublistBatch(int ptr, List<String> list) {
      // The loop stops at ptr+100 or at the last index, whichever comes first. For example, ptr
      // 200 with 250 ids yields indices 200 to 249, 50 entries; a ptr at or past the end yields an
      // empty list.
      ArrayList batch = new ArrayList();
      int i = ptr;

      while(i < ptr + 100 && i <= list.size() - 1) {
         batch.add(list.get(i));
         i++;
      }

      return batch;
   }

   /**
    * Applies given delete and sync lists directly without a version check. Deletions run first, so
    * an id in both lists is removed and then stored again. Unlike syncEvents, cached items are not
    * removed here.
    */
   public void applyChanges(List<String> deleteEvents, List<String> syncEvents) throws KunaiException {
      if(!KunaiCommonUtil.isCollectionEmpty(deleteEvents)) {
         this.deleteEvents(deleteEvents);
      }

      if(!KunaiCommonUtil.isCollectionEmpty(syncEvents)) {
         int syncSchedulePeriod = Integer.parseInt((String)SettingsCache.settings.get("syncSchedulePeriod"));
         String beginTime = KunaiCommonUtil.formatDaysFromToday(syncSchedulePeriod);
         // The window starts syncSchedulePeriod days from today, as in notifyIfNeeded, with a null
         // end.
         this.fetchEventsInBatches(syncEvents, beginTime, (String)null);
      }

      ScheduleAlarmService.cancelAllAlarms(this.context);
      this.context.sendBroadcast(new Intent(this.context, ScheduleAlarmService.class));
   }

   /**
    * Applies a transfer task's content to local data according to its category and returns an
    * empty string on success or the KunaiException text on failure. The switch uses the enum
    * ordinal, so reordering the category constants changes which branch runs. Ordinal 0 and
    * unlisted ordinals do nothing.
    */
   @Override
   public String formatLabel(TransferTask task) {
      String result = "";

      try {
         switch(task.getCategory().ordinal()) {
         case 1: {
            ScheduleInfoBean event = (ScheduleInfoBean)task.getContent();
            this.scheduleRepository.saveEventAndNotify(event);
            break;
         }
         // Unlike ordinal 1, these categories save the event only when isEventAlreadyStored
         // returns false, which costs a server version check per task.
         case 2:
         case 3:
         case 4:
         case 5: {
            ScheduleInfoBean event = (ScheduleInfoBean)task.getContent();
            if(!this.isEventAlreadyStored(event)) {
               this.scheduleRepository.saveEventAndNotify(event);
            }
            break;
         }
         case 6:
         case 7:
         case 8:
         case 9:
         case 18:
         case 19: {
            ScheduleInfoBean event = (ScheduleInfoBean)task.getContent();
            this.scheduleRepository.insertEvent(event);
            break;
         }
         case 10:
         case 11:
         case 12:
         case 13: {
            ScheduleInfoBean event = (ScheduleInfoBean)task.getContent();
            this.scheduleRepository.updateEvent(event);
            break;
         }
         case 14:
         case 15:
         case 16:
         case 17: {
            ScheduleInfoBean event = (ScheduleInfoBean)task.getContent();
            this.scheduleRepository.deleteEvent(event);
            break;
         }
         case 20: {
            EventFollowBean follow = (EventFollowBean)task.getContent();
            this.scheduleRepository.registerFollow(follow);
            break;
         }
         case 21: {
            EventFollowBean follow = (EventFollowBean)task.getContent();
            this.scheduleRepository.deleteFollow(follow);
            break;
         }
         default:
            break;
         }
      } catch (KunaiException ex) {
         // Only KunaiException is caught; other exceptions, such as a ClassCastException from
         // content of the wrong type, propagate to the caller.
         Logger.warning(ex);
         result = ex.toString();
      }

      return result;
   }

   /**
    * Stores one server event and all its child rows in a single transaction. Any insert that
    * returns -1 throws a KunaiException with code cbmb_database_00001 and no cause. The finally
    * block then ends the uncommitted transaction and releases the database.
    */
   public void saveEvent(ScheduleInfoBean event) throws KunaiException {
      SQLiteDatabase db = this.scheduleDatabase.acquire();

      try {
         db.beginTransaction();
         ScheduleOwnerBean owner = event.getOwner();
         EventTable eventTable = new EventTable(db);
         // The local row id returned here is written as a string into every child row below; it is
         // the id that deleteEvents later resolves from the master id.
         long eventId = eventTable.insert(owner);
         if(eventId == -1L) {
            KunaiException exception = new KunaiException();
            exception.setCode("cbmb_database_00001");
            throw exception;
         }

         TimeSpanBean timeSpan;
         // Owner type "3": each time span is stored, and spans that pass the h.e check also get a
         // TempFacilityTable row.
         if(event.getOwner().getEventType().equals("3")) {
            if(!KunaiCommonUtil.isCollectionEmpty(event.getTimeSpans())) {
               Iterator dateTimes = event.getTimeSpans().iterator();

               while(dateTimes.hasNext()) {
                  timeSpan = (TimeSpanBean)dateTimes.next();
                  timeSpan.setEventId(String.valueOf(eventId));
                  long dateTimeId = this.insertEventItem(timeSpan, db);
                  if(dateTimeId == -1L) {
                     KunaiException exception = new KunaiException();
                     exception.setCode("cbmb_database_00001");
                     throw exception;
                  }

                  if(!h.e(timeSpan.getFacilityId())) {
                     ScheduleOption option = new ScheduleOption();
                     // The option links the date-time row id (title), the event id (key) and the
                     // facility id (value).
                     option.setTitle(String.valueOf(dateTimeId));
                     option.setKey(String.valueOf(eventId));
                     option.setValue(timeSpan.getFacilityId());
                     TempFacilityTable tempFacilityTable = new TempFacilityTable(db);
                     if(tempFacilityTable.insert(option) == -1L) {
                        KunaiException exception = new KunaiException();
                        exception.setCode("cbmb_database_00001");
                        throw exception;
                     }
                  }
               }
            }
         } else if(event.getOwner().getEventType().equals("2")) {
            // Owner type "2": a repeat-info row is stored first, because its id is recorded on
            // each matching repeat exception.
            ScheduleEvent repeatInfo = event.getEvent();
            repeatInfo.setEventId(String.valueOf(eventId));
            RepeatInfoTable repeatInfoTable = new RepeatInfoTable(db);
            long repeatId = repeatInfoTable.insert(repeatInfo);
            if(repeatId == -1L) {
               KunaiException exception = new KunaiException();
               exception.setCode("cbmb_database_00001");
               throw exception;
            }

            if(!KunaiCommonUtil.isCollectionEmpty(event.getTimeSpans())) {
               Iterator dateTimes = event.getTimeSpans().iterator();

               while(dateTimes.hasNext()) {
                  TimeSpanBean dateTime = (TimeSpanBean)dateTimes.next();
                  dateTime.setEventId(String.valueOf(eventId));
                  long dateTimeId = this.insertEventItem(dateTime, db);
                  if(dateTimeId == -1L) {
                     KunaiException exception = new KunaiException();
                     exception.setCode("cbmb_database_00001");
                     throw exception;
                  }

                  // Every repeat exception is compared with every time span, so one exception can
                  // be inserted once for each span it overlaps.
                  if(!KunaiCommonUtil.isCollectionEmpty(event.getRepeatExceptions())) {
                     Iterator exceptions = event.getRepeatExceptions().iterator();

                     while(exceptions.hasNext()) {
                        ScheduleInfo day = (ScheduleInfo)exceptions.next();
                        // Values are parsed as longs. A match means the span start lies in [day
                        // start, day end) or the span end lies in (day start, day end]. For
                        // example, span 100 to 200 against exception 150 to 300 matches on the end
                        // test; span 50 to 400 against the same exception matches neither test.
                        if(Long.valueOf(dateTime.getStart()).longValue() >= Long.valueOf(day.getStart()).longValue() && Long.valueOf(dateTime.getStart()).longValue() < Long.valueOf(day.getEnd()).longValue() || Long.valueOf(dateTime.getEnd()).longValue() > Long.valueOf(day.getStart()).longValue() && Long.valueOf(dateTime.getEnd()).longValue() <= Long.valueOf(day.getEnd()).longValue()) {
                           // The exception row stores the event id in creator, the repeat id in
                           // group and the date-time id in name.
                           day.setCreator(String.valueOf(eventId));
                           day.setGroup(String.valueOf(repeatId));
                           day.setName(String.valueOf(dateTimeId));
                           RepeatExceptTable repeatExceptTable = new RepeatExceptTable(db);
                           if(repeatExceptTable.insert(day) == -1L) {
                              KunaiException exception = new KunaiException();
                              exception.setCode("cbmb_database_00001");
                              throw exception;
                           }
                        }
                     }
                  }
               }
            }
         } else {
            // Any other owner type stores only its time spans.
            Iterator dateTimes = event.getTimeSpans().iterator();

            while(dateTimes.hasNext()) {
               timeSpan = (TimeSpanBean)dateTimes.next();
               timeSpan.setEventId(String.valueOf(eventId));
               if(this.insertEventItem(timeSpan, db) == -1L) {
                  KunaiException exception = new KunaiException();
                  exception.setCode("cbmb_database_00001");
                  throw exception;
               }
            }
         }

         // A customer-info row is written only when the detail exists and is not empty.
         if(event.getDetail() != null && !event.getDetail().isEmpty()) {
            ScheduleDetailBean customerInfo = event.getDetail();
            customerInfo.setEventId(String.valueOf(eventId));
            EventCustomerInfoDao customerInfoDao = new EventCustomerInfoDao(db);
            if(customerInfoDao.insert(customerInfo) == -1L) {
               KunaiException exception = new KunaiException();
               exception.setCode("cbmb_database_00001");
               throw exception;
            }
         }

         if(!KunaiCommonUtil.isCollectionEmpty(event.getFollows())) {
            Iterator follows = event.getFollows().iterator();

            while(follows.hasNext()) {
               EventFollowBean follow = (EventFollowBean)follows.next();
               // The follow's userName field carries the local event id.
               follow.setUserName(String.valueOf(eventId));
               EventFollowTable followTable = new EventFollowTable(db);
               if(followTable.insert(follow) == -1L) {
                  KunaiException exception = new KunaiException();
                  exception.setCode("cbmb_database_00001");
                  throw exception;
               }
            }
         }

         Iterator members = event.getMembers().iterator();

         while(members.hasNext()) {
            EventsMemberBean member = (EventsMemberBean)members.next();
            // Each member row gets the local event id before insert.
            member.setEventId(String.valueOf(eventId));
            EventMemberTable memberTable = new EventMemberTable(db);
            if(memberTable.insert(member) == -1L) {
               KunaiException exception = new KunaiException();
               exception.setCode("cbmb_database_00001");
               throw exception;
            }
         }

         if(!KunaiCommonUtil.isCollectionEmpty(event.getExternalFiles())) {
            ScheduleFileDao fileDao = new ScheduleFileDao(db);
            Iterator i = event.getExternalFiles().iterator();

            while(i.hasNext()) {
               ExternalFileItem fileItem = (ExternalFileItem)i.next();
               long fileId = fileDao.insertFile(fileItem);
               if(fileId == -1L) {
                  KunaiException exception = new KunaiException();
                  exception.setCode("cbmb_database_00001");
                  throw exception;
               }
            }
         }

         // Committed only after every insert above has succeeded; any throw skips this line.
         db.setTransactionSuccessful();
      } finally {
         KunaiCommonUtil.endTransactionIfActive(db);
         this.scheduleDatabase.release();
      }

   }

   /**
    * Returns true unconditionally, so this syncer always reports itself enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }
}
