/*
 * Brings the local database in line with the server during a sync run, with applySettings as the
 * entry point that drives every other method. A forced run only syncs cookies. Otherwise, when the
 * stored base sync time is stale, it syncs cookies, updates users by version diff, rebuilds groups
 * and my groups in batches of 100 ids, replaces calendar events, deletes old events, updates time
 * zones and saves the sync time. It then refreshes the application list, starts the space,
 * bulletin and custom app syncs, and replaces the frequent groups and users. Each write step
 * acquires the shared dbHelper, commits through a transaction, turns an SQLException into a
 * KunaiException with a database error code, and releases the helper in finally. Progress goes out
 * through dispatchNotification, and the progress and baseSynced fields decide how large each
 * step's share is.
 */
package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.URLUtil;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.parser.ResponseParser;
import com.cybozu.kunailite.base.services.UserDataService;
import com.cybozu.kunailite.base.database.AppTable;
import com.cybozu.kunailite.base.database.ApplicationInfoDao;
import com.cybozu.kunailite.base.database.ApplicationSettingDao;
import com.cybozu.kunailite.base.database.FacilityGroupRelationDao;
import com.cybozu.kunailite.base.database.FrequentGroupDao;
import com.cybozu.kunailite.base.database.FrequentUserDao;
import com.cybozu.kunailite.base.database.GroupDao;
import com.cybozu.kunailite.base.database.GroupGroupRelationDao;
import com.cybozu.kunailite.base.database.IconInfoTable;
import com.cybozu.kunailite.base.database.MyGroupDao;
import com.cybozu.kunailite.base.database.UserGroupRelationTable;
import com.cybozu.kunailite.base.database.UserMyGroupRelationTable;
import com.cybozu.kunailite.base.database.UserTable;
import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.base.model.ApplicationSetting;
import com.cybozu.kunailite.base.model.IconInfo;
import com.cybozu.kunailite.base.model.LinkInfo;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.base.sync.TimeZoneManager;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.database.HolidayDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.EventRepository;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.fcm.FcmRegistrar;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class BaseSyncTask
        extends DbRepository
        implements NotifySettings {
    /**
     * When true, applySettings runs only the cookie sync, with every KunaiException from it
     * rethrown, and skips all other steps.
     */
    private boolean forceRefresh = false;
    /**
     * Set to true only at the end of the stale-time block of applySettings, after all of its steps
     * have succeeded. It decides whether the frequent group and frequent user steps report 5 each,
     * or the larger shares of 40 and 55 minus progress.
     */
    private boolean baseSynced = false;
    /**
     * Grows by 5 for each module sync started in applySettings. Because reset sets it to 0 first,
     * it is still 0 when the user step reads it, which makes the user share 40.
     */
    private int progress;

    /**
     * @param context     the context
     * @param doForceSync when set, only the cookie sync runs and its errors are rethrown
     */
    public BaseSyncTask(Context context, boolean doForceSync) {
        super(context);
        this.forceRefresh = doForceSync;
    }

    // Returns up to 100 items starting at the given index.
    private List sliceBatch(int start, List items) {
        ArrayList batch = new ArrayList();
        for (int i = start; (i < start + 100) && (i <= items.size() - 1); i++) {
            batch.add(items.get(i));
        }
        return batch;
    }

    /**
     * Adds fetched user rows through UserTable inside the caller's transaction. An SQLException
     * becomes a KunaiException carrying the database code and the SQL message as its detail, and
     * the caller's finally still ends the transaction.
     */
    private void insertRows(List users, SQLiteDatabase db)
            throws KunaiException {
        BaseDao userTable = new UserTable(db);
        try {
            userTable.addAll(users);
            return;
        } catch (SQLException e) {
            KunaiException kunaiException = new KunaiException(e);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(e.getMessage());
            throw kunaiException;
        }
    }

    /**
     * Keeps only the scheme and the authority, which covers host, port and any user info. For a
     * URL with scheme https, host h, port 8443 and a path, the result is the https scheme, "://"
     * and "h:8443". Input that does not parse as a URL throws MalformedURLException, and both
     * resolver methods catch it.
     */
    private String originOf(String url)
            throws MalformedURLException {
        URL parsed = new URL(url);
        return parsed.getProtocol() + "://" + parsed.getAuthority();
    }

    /**
     * Makes a relative url absolute against the server the user connects to.
     *
     * @param url the url to resolve
     * @return the resolved url, or "" when the url is empty or resolving fails
     */
    protected String resolveUrl(String url) {
        String empty = "";
        // Returns "" at once whenever h.e(url) holds, before any settings are read.
        if (h.e(url)) {
            return empty;
        }
        try {
            // Only strings that URLUtil rejects as URLs are rewritten. A valid URL, or any URL
            // when no user settings load, is returned as given.
            if (!URLUtil.isValidUrl(url)) {
                ScheduleItem settings = KunaiCommonUtil.loadUserSettings(this.context);
                if (settings != null) {
                    // The repeat count of the loaded settings selects the base. 0 resolves against
                    // the origin of the BaseService value, and every other count resolves against
                    // the fixed gateway prefix built from the organizer path.
                    switch (settings.getRepeatCount()) {
                        case 0:
                            String baseService = h.a("BaseService", "", this.context);
                            // When h.e holds for the BaseService value, the url is returned
                            // unchanged.
                            if (h.e(baseService)) {
                                break;
                            }
                            String origin = originOf(baseService);
                            // Avoids a doubled separator. File.separator is "/" on Android, so
                            // with origin O both "/img/a.png" and "img/a.png" become
                            // "O/img/a.png".
                            if (url.startsWith(File.separator)) {
                                url = origin + url;
                                break;
                            }
                            url = origin + File.separator + url;
                            break;
                        case 1:
                        default:
                            String remoteUrl = settings.getOrganizer();
                            // Finds the first run of two path segments in the organizer string,
                            // such as "/ab/cd/". Without a match the url is returned unchanged.
                            Matcher matcher = Pattern.compile("/((=?[+]?-?_?[a-zA-Z0-9]?)+/){2}").matcher(remoteUrl);
                            if (!matcher.find()) {
                                break;
                            }
                            String prefix = "https://" + "mobile.gateway.example" + matcher.group();
                            if (url.startsWith(File.separator)) {
                                // The prefix ends with the matched slash, so that slash is dropped
                                // before joining a url that starts with one. With the match
                                // "/ab/cd/", both "/x" and "x" end in "/ab/cd/x".
                                url = prefix.substring(0, -1 + prefix.length()) + url;
                                break;
                            }
                            url = prefix + url;
                            break;
                    }
                }
            }
            return url;
        } catch (Exception e) {
            // Any failure, such as a malformed BaseService value reaching originOf, is logged, and
            // the method returns "" instead of a partly rewritten url.
            Logger.warning(e);
        }
        return empty;
    }

    /**
     * Syncs the application list together with the application icons.
     *
     * @throws KunaiException when the request or the database update fails
     */
    public void syncApplications()
            throws KunaiException {
        // Opens the application step with an increment of zero. The matching increment of 5 is
        // sent only when the whole method succeeds, because any exception skips the last line.
        dispatchNotification(R.string.sync_base_application, -1, 0);
        UserDataService service = new UserDataService(this.context);
        XmlElement request = new XmlElement("BaseGetApplicationInformation");
        XmlElement parameters = new XmlElement("parameters");
        request.addChild(parameters);
        service.setAction("BaseGetApplicationInformation");
        // This request passes 1 as the second argument to executeRequest, while every other
        // request in this class passes 0.
        XmlElement response = h.b(service.executeRequest(request, 1));
        List apps = new ResponseParser().getFilteredItems(response);
        SQLiteDatabase db = this.dbHelper.acquire();
        ApplicationInfoDao applicationInfoDao = new ApplicationInfoDao(db);
        IconInfoTable iconInfoTable = new IconInfoTable(db);
        ApplicationSettingDao applicationSettingDao = new ApplicationSettingDao(db);
        try {
            db.beginTransaction();
            // The app and icon tables and the cached launcher files are emptied on every run, so
            // the loop below rebuilds them from the server list alone.
            applicationInfoDao.clear();
            iconInfoTable.clear();
            LaunchHelper.deleteCachedFiles(this.context);

            if (!KunaiCommonUtil.isCollectionEmpty(apps)) {
                // Existing setting rows are kept. Only titles missing from the enabled module ids
                // get a new row with status 1.
                List enabledIds = applicationSettingDao.getEnabledModuleIds();
                boolean noEnabledIds = KunaiCommonUtil.isCollectionEmpty(enabledIds);
                // One ApplicationSetting object is reused for every insert, and only its module id
                // changes for each app.
                ApplicationSetting setting = new ApplicationSetting();
                setting.setStatus(1);
                Iterator iterator = apps.iterator();
                while (iterator.hasNext()) {
                    AppInfo appInfo = (AppInfo) iterator.next();
                    // resolveFullUrl rewrites the package name into a full url, or into "" if
                    // resolving fails, before the row is stored.
                    appInfo.setPackageName(resolveFullUrl(appInfo.getPackageName()));
                    applicationInfoDao.insertEntry(appInfo);
                    iconInfoTable.addAll(appInfo.getItems());
                    // With no enabled ids at all, every app gets a setting row. Otherwise only
                    // apps whose title is absent from that list get one.
                    if (noEnabledIds || !enabledIds.contains(appInfo.getTitle())) {
                        setting.setModuleId(appInfo.getTitle());
                        applicationSettingDao.insertSetting(setting);
                    }
                }
            } else {
                // When the server returns no apps, the application settings are cleared as well.
                applicationSettingDao.clear();
            }
            // Reads back the icons just added, fetches each icon's content from the service cache
            // by its resolved url, and writes it back with replace. This runs inside the same
            // transaction, so a failure here also rolls back the table rebuild above.
            List icons = iconInfoTable.findAll();
            if (!KunaiCommonUtil.isCollectionEmpty(icons)) {
                Iterator iterator = icons.iterator();
                while (iterator.hasNext()) {
                    IconInfo icon = (IconInfo) iterator.next();
                    String content = service.getCachedContent(resolveUrl(icon.getUrl()));
                    icon.setContent(content);
                    iconInfoTable.replace(icon);
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlException) {
            // Same wrapping as everywhere in this class: the SQL message becomes the detail and
            // the database error code is set, so callers deal with a single exception type.
            final KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        } finally {
            // Runs in finally, so the helper acquired above is released after a failure as well as
            // after success.
            KunaiCommonUtil.endTransactionIfActive(db);
            this.dbHelper.release();
        }
        dispatchNotification(R.string.sync_base_application, -1, 5);
    }

    /**
     * Clears the sync state.
     */
    protected void reset() {
        // Called first in applySettings, so values left from an earlier run cannot change this
        // run's progress shares.
        this.baseSynced = false;
        this.progress = 0;
    }

    private void deleteRows(List users, SQLiteDatabase db)
            throws KunaiException {
        BaseDao userTable = new UserTable(db);
        try {
            // Removes users by master id inside the caller's transaction. Modified users pass
            // through here before their fresh rows are added.
            userTable.deleteByMasterIds2(users);
            return;
        } catch (SQLException e) {
            KunaiException kunaiException = new KunaiException(e);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(e.getMessage());
            throw kunaiException;
        }
    }

    /**
     * Syncs users, groups, my groups and calendar events when the last base sync is stale,
     * then the applications, the space, bulletin and custom app modules and the frequent
     * groups and users.
     */
    @Override
    @SneakyThrows
    public void applySettings(boolean syncEnabled, boolean forcePIM, boolean doForceSync) {
        reset();
        // A forced run stops after the cookie sync. Any KunaiException from it leaves this method,
        // which @SneakyThrows allows to be thrown without being declared.
        if (this.forceRefresh) {
            runSyncTask(true);
        } else {
            // The whole user, group, my group, calendar and history block runs only when the
            // stored syncTimeBase is stale. Otherwise the run goes straight to the applications.
            if (KunaiCommonUtil.isPreferenceStale("syncTimeBase", this.context)) {
                // Unforced, a cookie error is rethrown only when it is detailed and has a special
                // or PE app code. Any other error is logged and the sync goes on.
                runSyncTask(false);
                // progress is 0 after reset and nothing above changes it, so this is 40. That is
                // the user step's share, of which deletions take 5 when there are any.
                int initialProgress = 40 - this.progress;
                SQLiteDatabase db = this.dbHelper.acquire();
                try {
                    UserTable userTable = new UserTable(db);
                    List userVersions = null;
                    try {
                        // The local user master versions are sent so that the service returns only
                        // the users that changed.
                        userVersions = userTable.listMasterVersions();
                    } catch (SQLException e) {
                        final KunaiException kunaiException = new KunaiException(e);
                        kunaiException.setCode("cbmb_database_00001");
                        kunaiException.setDetail(e.getMessage());
                        throw kunaiException;
                    }

                    UserDataService userDataService = new UserDataService(this.context);
                    List users = userDataService.getUserVersions(userVersions);
                    if (!KunaiCommonUtil.isCollectionEmpty(users)) {
                        List deleteUsers = new ArrayList();
                        List addUsers = new ArrayList();
                        for (Iterator it = users.iterator(); it.hasNext(); ) {
                            ContactInfo mobile = (ContactInfo) it.next();
                            // Each entry carries its change kind in the mobile field and the user
                            // id in the fax field. "add" queues an insert, "modify" queues a
                            // delete followed by a fresh insert, and any other value queues a
                            // delete only.
                            String upFlag = mobile.getMobile();
                            if (upFlag.equals("add")) {
                                addUsers.add(mobile.getFax());
                            } else if (upFlag.equals("modify")) {
                                deleteUsers.add(mobile.getFax());
                                addUsers.add(mobile.getFax());
                            } else {
                                deleteUsers.add(mobile.getFax());
                            }
                        }

                        // Deletions run first, in one transaction, so modified users are removed
                        // before their new rows go in. This costs 5 of the share and leaves 35 for
                        // the inserts.
                        if (!KunaiCommonUtil.isCollectionEmpty(deleteUsers)) {
                            dispatchNotification(R.string.sync_base_delete_user, deleteUsers.size(), 0);
                            try {
                                db.beginTransaction();
                                deleteRows(deleteUsers, db);
                                db.setTransactionSuccessful();
                            } catch (SQLException e) {
                                final KunaiException kunaiException = new KunaiException(e);
                                kunaiException.setCode("cbmb_database_00001");
                                kunaiException.setDetail(e.getMessage());
                                throw kunaiException;
                            } finally {
                                KunaiCommonUtil.endTransactionIfActive(db);
                            }
                            dispatchNotification(R.string.sync_base_delete_user, deleteUsers.size(), 5);
                            initialProgress -= 5;
                        }

                        if (!KunaiCommonUtil.isCollectionEmpty(addUsers)) {
                            int totalCount = addUsers.size();
                            int lastProgress = 0;
                            // Fetches and stores users 100 ids at a time, each batch in its own
                            // transaction, so batches already committed stay in place if a later
                            // one fails. Before each batch, the remaining count is shown with an
                            // increment of zero.
                            for (int i = 0; i < addUsers.size(); i = i + 100) {
                                List idList = null;
                                dispatchNotification(R.string.sync_base_user, totalCount - i, 0);
                                idList = sliceBatch(i, addUsers);
                                users = userDataService.getUsers(idList);
                                try {
                                    db.beginTransaction();
                                    if (!KunaiCommonUtil.isCollectionEmpty(users)) {
                                        insertRows(users, db);
                                    }
                                    db.setTransactionSuccessful();
                                } catch (SQLException e) {
                                    final KunaiException kunaiException = new KunaiException(e);
                                    kunaiException.setCode("cbmb_database_00001");
                                    kunaiException.setDetail(e.getMessage());
                                    throw kunaiException;
                                } finally {
                                    KunaiCommonUtil.endTransactionIfActive(db);
                                }
                                // Counts processed users as the batch start plus the rows
                                // returned. The value h.a gives for that count is sent only as its
                                // difference from the previous value, so the increments across
                                // batches add up instead of repeating.
                                int newProgress = i + users.size();
                                int newPhaseProgress = h.a(initialProgress, totalCount, newProgress);
                                dispatchNotification(R.string.sync_base_user, totalCount - newProgress, newPhaseProgress - lastProgress);
                                lastProgress = newPhaseProgress;
                            }
                        } else {
                            // With nothing to add, the whole remaining share is reported at once
                            // so the total still advances.
                            dispatchNotification(R.string.sync_base_user, -1, initialProgress);
                        }
                    } else {
                        // When no users changed, the full 40 is reported in a single call.
                        dispatchNotification(R.string.sync_base_user, -1, initialProgress);
                    }
                } finally {
                    // Released here so the helper is free during the organization request below.
                    this.dbHelper.release();
                }

                UserDataService userDataService = new UserDataService(this.context);
                XmlElement requestElement = new XmlElement("BaseGetOrganizationVersions");
                XmlElement parametersElement = new XmlElement("parameters");
                List orgList = null;
                List groupVersionList;
                if (!KunaiCommonUtil.isCollectionEmpty(orgList)) {
                    groupVersionList = new ArrayList(0);
                    for (Iterator it = orgList.iterator(); it.hasNext(); ) {
                        ContactInfo orgInfo = (ContactInfo) it.next();
                    }
                }
                requestElement.addChild(parametersElement);
                userDataService.setAction("BaseGetOrganizationVersions");
                // Fetches the versions of every organization, sending an empty parameters element.
                XmlElement responseElement = userDataService.executeRequest(requestElement, 0);
                List groupVersions = new ResponseParser().getOrganizationItems(responseElement);

                db = this.dbHelper.acquire();
                try {
                    GroupDao groupDao = new GroupDao(db);
                    BaseDao groupUserAssociationDao = new UserGroupRelationTable(db);
                    BaseDao groupOrgAssociationDao = new GroupGroupRelationDao(db);
                    // The three group tables are emptied before any batch and outside the batch
                    // transactions, so groups are rebuilt in full from the server on every stale
                    // run rather than merged.
                    groupDao.clear();
                    groupUserAssociationDao.clear();
                    groupOrgAssociationDao.clear();
                    if (KunaiCommonUtil.isCollectionEmpty(groupVersions)) {
                        // With no organizations, the whole group share of 20 is reported at once.
                        dispatchNotification(R.string.sync_base_group, -1, 20);
                    } else {
                        groupVersionList = new ArrayList(0);
                        for (Iterator it = groupVersions.iterator(); it.hasNext(); ) {
                            ItemGroup group = (ItemGroup) it.next();
                            groupVersionList.add(group.getId());
                        }

                        if (!KunaiCommonUtil.isCollectionEmpty(groupVersionList)) {
                            int totalCount = groupVersionList.size();
                            int lastProgress = 0;
                            // Uses the same batching as the users: 100 ids per request and per
                            // transaction, with the increments adding up to 20.
                            for (int i = 0; i < groupVersionList.size(); i = i + 100) {
                                List idList = null;
                                dispatchNotification(R.string.sync_base_group, totalCount - i, 0);
                                idList = sliceBatch(i, groupVersionList);
                                groupVersions = userDataService.getOrganizations(idList);
                                try {
                                    db.beginTransaction();
                                    if (!KunaiCommonUtil.isCollectionEmpty(groupVersions)) {
                                        groupDao.addAll(groupVersions);

                                        Iterator it = groupVersions.iterator();
                                        while (it.hasNext()) {
                                            ItemGroup group = (ItemGroup) it.next();
                                            // Each fetched group carries its user links in images
                                            // and its group-to-group links in attachments. Both go
                                            // into their relation tables in the same transaction
                                            // as the group rows.
                                            if (!KunaiCommonUtil.isCollectionEmpty(group.getImages())) {
                                                groupUserAssociationDao.addAll(group.getImages());
                                            }
                                            if (!KunaiCommonUtil.isCollectionEmpty(group.getAttachments())) {
                                                groupOrgAssociationDao.addAll(group.getAttachments());
                                            }
                                        }
                                    }

                                    db.setTransactionSuccessful();
                                } catch (SQLException e) {
                                    final KunaiException kunaiException = new KunaiException(e);
                                    kunaiException.setCode("cbmb_database_00001");
                                    kunaiException.setDetail(e.getMessage());
                                    throw kunaiException;
                                } finally {
                                    KunaiCommonUtil.endTransactionIfActive(db);
                                }
                                // groupVersions now holds the groups fetched for this batch, so
                                // progress counts what the server returned rather than the ids
                                // requested.
                                int newProgress = i + groupVersions.size();
                                int newPhaseProgress = h.a(20, totalCount, newProgress);
                                dispatchNotification(R.string.sync_base_group, totalCount - newProgress, newPhaseProgress - lastProgress);
                                lastProgress = newPhaseProgress;
                            }
                        } else {
                            dispatchNotification(R.string.sync_base_group, -1, 20);
                        }
                    }
                } finally {
                    this.dbHelper.release();
                }

                userDataService = new UserDataService(this.context);
                requestElement = new XmlElement("BaseGetMyGroupVersions");
                parametersElement = new XmlElement("parameters");
                List facilityList = null;
                if (!KunaiCommonUtil.isCollectionEmpty(facilityList)) {
                    groupVersionList = new ArrayList(0);
                    for (Iterator it = facilityList.iterator(); it.hasNext(); ) {
                        ContactInfo facility = (ContactInfo) it.next();
                    }
                }
                requestElement.addChild(parametersElement);
                userDataService.setAction("BaseGetMyGroupVersions");
                responseElement = userDataService.executeRequest(requestElement, 0);
                List facilityGroupVersions = new ResponseParser().getMyGroups(responseElement);
                // A fresh list, so ids from the organization step are not mixed into the my group
                // batches.
                groupVersionList = new ArrayList(0);

                db = this.dbHelper.acquire();
                try {
                    MyGroupDao myGroupDao = new MyGroupDao(db);
                    BaseDao userFacilityAssociationDao = new UserMyGroupRelationTable(db);
                    BaseDao facilityGroupAssociationDao = new FacilityGroupRelationDao(db);
                    // As with groups, all three my group tables are emptied up front and rebuilt
                    // from the server.
                    myGroupDao.clear();
                    userFacilityAssociationDao.clear();
                    facilityGroupAssociationDao.clear();
                    // With no my groups, the full share of 10 is reported at once.
                    if (KunaiCommonUtil.isCollectionEmpty(facilityGroupVersions)) {
                        dispatchNotification(R.string.sync_base_mygroup, -1, 10);
                    } else {
                        for (Iterator it = facilityGroupVersions.iterator(); it.hasNext(); ) {
                            ItemGroup groupVersion = (ItemGroup) it.next();
                            groupVersionList.add(groupVersion.getId());
                        }

                        if (!KunaiCommonUtil.isCollectionEmpty(groupVersionList)) {
                            int totalCount = groupVersionList.size();
                            int lastProgress = 0;
                            for (int i = 0; i < groupVersionList.size(); i = i + 100) {
                                List idList = null;
                                dispatchNotification(R.string.sync_base_mygroup, totalCount - i, 0);
                                idList = sliceBatch(i, groupVersionList);
                                // Each batch of 100 ids makes two requests. One returns the my
                                // group rows, which carry their user links in images, and the
                                // other returns rows for the relation table.
                                facilityGroupVersions = userDataService.getMyGroupItems(idList);
                                List facilityList2 = userDataService.getMyGroups(idList);
                                try {
                                    db.beginTransaction();
                                    // The relation rows are stored even when the my group list for
                                    // the batch comes back empty.
                                    if (!KunaiCommonUtil.isCollectionEmpty(facilityList2)) {
                                        facilityGroupAssociationDao.addAll(facilityList2);
                                    }
                                    if (!KunaiCommonUtil.isCollectionEmpty(facilityGroupVersions)) {
                                        myGroupDao.addAll(facilityGroupVersions);

                                        Iterator it = facilityGroupVersions.iterator();
                                        while (it.hasNext()) {
                                            ItemGroup facilityGroup = (ItemGroup) it.next();
                                            if (!KunaiCommonUtil.isCollectionEmpty(facilityGroup.getImages())) {
                                                userFacilityAssociationDao.addAll(facilityGroup.getImages());
                                            }
                                        }
                                    }

                                    db.setTransactionSuccessful();
                                } catch (SQLException e) {
                                    final KunaiException kunaiException = new KunaiException(e);
                                    kunaiException.setCode("cbmb_database_00001");
                                    kunaiException.setDetail(e.getMessage());
                                    throw kunaiException;
                                } finally {
                                    KunaiCommonUtil.endTransactionIfActive(db);
                                }
                                // Progress counts the my group rows returned for the batch,
                                // against the total number of ids.
                                int newProgress = i + facilityGroupVersions.size();
                                int newPhaseProgress = h.a(10, totalCount, newProgress);
                                dispatchNotification(R.string.sync_base_mygroup, totalCount - newProgress, newPhaseProgress - lastProgress);
                                lastProgress = newPhaseProgress;
                            }
                        } else {
                            dispatchNotification(R.string.sync_base_mygroup, -1, 10);
                        }
                    }
                } finally {
                    this.dbHelper.release();
                }

                dispatchNotification(R.string.sync_base_calendar, -1, 0);
                userDataService = new UserDataService(this.context);
                requestElement = new XmlElement("BaseGetCalendarEvents");
                requestElement.addChild(new XmlElement("parameters"));
                userDataService.setAction("BaseGetCalendarEvents");
                responseElement = userDataService.executeRequest(requestElement, 0);
                ResponseParser responseParser = new ResponseParser();
                h.a(responseElement);
                List calendarEvents = new ArrayList();
                // Events are collected into the list passed in and then replace the whole
                // HolidayDao table in one transaction, so an empty response leaves the table
                // empty.
                responseParser.collectCalendarEvents(responseElement, calendarEvents);
                db = this.dbHelper.acquire();
                try {
                    db.beginTransaction();
                    BaseDao calendarDao = new HolidayDao(db);
                    calendarDao.clear();
                    if (!KunaiCommonUtil.isCollectionEmpty(calendarEvents)) {
                        calendarDao.addAll(calendarEvents);
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    final KunaiException kunaiException = new KunaiException(e);
                    kunaiException.setCode("cbmb_database_00001");
                    kunaiException.setDetail(e.getMessage());
                    throw kunaiException;
                } finally {
                    KunaiCommonUtil.endTransactionIfActive(db);
                    this.dbHelper.release();
                }
                // The calendar step's share is 10.
                dispatchNotification(R.string.sync_base_calendar, -1, 10);

                dispatchNotification(R.string.sync_base_delete_history, -1, 0);
                // Old events are deleted through EventRepository and 5 is reported when that
                // finishes. The stale block's shares add up to 40 + 20 + 10 + 10 + 5 = 85.
                new EventRepository(this.context).deleteOldEvents();
                dispatchNotification(R.string.sync_base_delete_history, -1, 5);

                TimeZoneManager timeZoneManager = new TimeZoneManager(this.context);
                // The time zones are synced only when the manager reports that an update is
                // needed.
                if (timeZoneManager.needsTimeZoneUpdate()) {
                    timeZoneManager.syncTimeZones();
                }

                // FcmRegistrar.register runs only when h.a returns a nonzero value for the init
                // key of kunai_login_info.
                if (h.a("kunai_login_info", "init", 0, this.context) != 0) {
                    FcmRegistrar.register(this.context);
                }

                // The time is saved last, so an exception in any step above skips it. The old time
                // stays stored, the next run finds it stale again, and the full block repeats.
                KunaiCommonUtil.saveLastSyncTime("syncTimeBase", this.context);
                this.baseSynced = true;
            }

            // Servers that pass isApiAtLeast130 use syncApplications. Other servers fall back to
            // the link list from getApplicationStatus, stored in AppTable.
            if (LaunchHelper.isApiAtLeast130(this.context)) {
                syncApplications();
            } else {
                dispatchNotification(R.string.sync_base_application, -1, 0);
                UserDataService userDataService = new UserDataService(this.context);
                List urlList = userDataService.getApplicationStatus();
                SQLiteDatabase db = this.dbHelper.acquire();
                AppTable appTable = new AppTable(db);
                try {
                    db.beginTransaction();
                    // As in syncApplications, the table is rebuilt on each run, and setting rows
                    // are added only for ids that are not already enabled. Here the id is the link
                    // url instead of the app title.
                    appTable.clear();
                    if (!KunaiCommonUtil.isCollectionEmpty(urlList)) {
                        ApplicationSettingDao settingDao = new ApplicationSettingDao(db);
                        List settingsList = settingDao.getEnabledModuleIds();
                        boolean settingsListIsEmpty = KunaiCommonUtil.isCollectionEmpty(settingsList);
                        ApplicationSetting setting = new ApplicationSetting();
                        setting.setStatus(1);
                        for (Iterator it = urlList.iterator(); it.hasNext(); ) {
                            LinkInfo linkInfo = (LinkInfo) it.next();
                            appTable.insertEntry(linkInfo);
                            if (settingsListIsEmpty || !settingsList.contains(linkInfo.getUrl())) {
                                setting.setModuleId(linkInfo.getUrl());
                                settingDao.insertSetting(setting);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    final KunaiException kunaiException = new KunaiException(e);
                    kunaiException.setCode("cbmb_database_00001");
                    kunaiException.setDetail(e.getMessage());
                    throw kunaiException;
                } finally {
                    KunaiCommonUtil.endTransactionIfActive(db);
                    this.dbHelper.release();
                }
                dispatchNotification(R.string.sync_base_application, -1, 5);
                if (LaunchHelper.isApiAtLeast130(this.context)) {
                    syncApplications();
                }
            }

            String product = h.b("kunai_system_setting", "product", "", this.context);
            String version = h.b("kunai_system_setting", "version", "", this.context);
            boolean isTargetVersion = false;
            // isTargetVersion holds only when the version string is set and the product matches
            // one of the two product names with a version not lower than that name's minimum.
            // Because && binds tighter than ||, each name is paired with its own minimum version.
            if ((!h.e(version)) &&
                    (("Garoon".equals(product)) && (!LaunchHelper.isVersionLower(version, "3.1.0"))
                            || ("Office".equals(product)) && (!LaunchHelper.isVersionLower(version, "9.0.0")))) {
                isTargetVersion = true;
            }

            // Whether each module exists is read from its resource. Visibility comes from the
            // stored menu items and stays false if reading them throws.
            boolean spaceEnabled = super.existsResource(R.string.app_space);
            boolean bulletinEnabled = super.existsResource(R.string.app_bulletin);
            boolean customAppEnabled = super.existsResource(R.string.app_customapp);
            boolean spaceVisible = false;
            boolean bulletinVisible = false;
            boolean customAppVisible = false;
            ModuleMenuStore moduleMenuStore = new ModuleMenuStore(this.context);
            try {
                Iterator it = moduleMenuStore.getMenuItems().iterator();
                while (it.hasNext()) {
                    ModuleInfo moduleInfo = (ModuleInfo) it.next();
                    String moduleKey = moduleInfo.getKey();
                    // After the prefix is stripped, keys are compared case-insensitively with the
                    // ModuleType names. If a key appears more than once, the last item wins.
                    moduleKey = ModuleInfo.stripPrefix(moduleKey);
                    if (moduleKey.equalsIgnoreCase(ModuleType.SPACE.name())) {
                        spaceVisible = moduleInfo.isVisible();
                    }
                    if (moduleKey.equalsIgnoreCase(ModuleType.CUSTOMAPP.name())) {
                        customAppVisible = moduleInfo.isVisible();
                    }
                    if (moduleKey.equalsIgnoreCase(ModuleType.BULLETIN.name())) {
                        bulletinVisible = moduleInfo.isVisible();
                    }
                }
            } catch (KunaiException e) {
                Logger.warning(e);
            }

            // 5 is added to progress before each module sync, giving 10 or 15 in total depending
            // on whether the bulletin sync runs. The frequent user share below subtracts this
            // amount.
            progress = progress + 5;
            new SpaceSync(this.context).applySettings(spaceEnabled, forcePIM, spaceVisible);
            // The bulletin sync runs only when isTargetVersion holds.
            if (isTargetVersion) {
                progress = progress + 5;
                new BulletinSync(this.context).applySettings(bulletinEnabled, forcePIM, bulletinVisible);
            }

            progress = progress + 5;
            new CustomAppSync(this.context).applySettings(customAppEnabled, forcePIM, customAppVisible);

            int lastProgress = 0;
            // After a full base sync, each frequent step reports 5. Otherwise the frequent groups
            // take 40.
            if (this.baseSynced) {
                lastProgress = 5;
            } else {
                lastProgress = 40;
            }
            dispatchNotification(R.string.sync_base_frequent_group, -1, 0);
            UserDataService userDataService = new UserDataService(this.context);
            XmlElement requestElement = new XmlElement("BaseGetFrequentOrganizations");
            requestElement.addChild(new XmlElement("parameters"));
            userDataService.setAction("BaseGetFrequentOrganizations");
            XmlElement responseElement = userDataService.executeRequest(requestElement, 0);
            // Only the organization_id items are kept, and they replace the whole frequent group
            // table in one transaction.
            List frequentGroups = new ResponseParser().findItemsByName(responseElement, "organization_id");
            SQLiteDatabase db = this.dbHelper.acquire();
            try {
                db.beginTransaction();
                BaseDao frequentGroupDao = new FrequentGroupDao(db);
                frequentGroupDao.clear();
                if (!KunaiCommonUtil.isCollectionEmpty(frequentGroups)) {
                    frequentGroupDao.addAll(frequentGroups);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                final KunaiException kunaiException = new KunaiException(e);
                kunaiException.setCode("cbmb_database_00001");
                kunaiException.setDetail(e.getMessage());
                throw kunaiException;
            } finally {
                KunaiCommonUtil.endTransactionIfActive(db);
                this.dbHelper.release();
            }
            dispatchNotification(R.string.sync_base_frequent_group, -1, lastProgress);

            // After the base block, the shares are 85, then 5 for the applications, then 5 and 5
            // for the frequent steps, which totals 100.
            if (this.baseSynced) {
                lastProgress = 5;
            } else {
                // Without a base sync, this is 55 minus the module progress: 40 when the bulletin
                // sync ran (progress 15), and 45 when it did not (progress 10).
                lastProgress = 55 - this.progress;
            }
            dispatchNotification(R.string.sync_base_frequent_user, -1, 0);

            userDataService = new UserDataService(this.context);
            requestElement = new XmlElement("BaseGetFrequentUsers");
            requestElement.addChild(new XmlElement("parameters"));
            userDataService.setAction("BaseGetFrequentUsers");
            responseElement = userDataService.executeRequest(requestElement, 0);
            // The user_id items replace the frequent user table in the same way as the groups.
            List frequentUsers = new ResponseParser().findItemsByName(responseElement, "user_id");
            db = this.dbHelper.acquire();
            try {
                db.beginTransaction();
                BaseDao frequentUserDao = new FrequentUserDao(db);
                frequentUserDao.clear();
                if (!KunaiCommonUtil.isCollectionEmpty(frequentUsers)) {
                    frequentUserDao.addAll(frequentUsers);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                final KunaiException kunaiException = new KunaiException(e);
                kunaiException.setCode("cbmb_database_00001");
                kunaiException.setDetail(e.getMessage());
                throw kunaiException;
            } finally {
                KunaiCommonUtil.endTransactionIfActive(db);
                this.dbHelper.release();
            }
            dispatchNotification(R.string.sync_base_frequent_user, -1, lastProgress);
        }
    }

    /**
     * Moves an application url onto the current base. Relative urls are joined to the base, while
     * valid urls keep only their path, query and fragment and get the base in place of their
     * origin. Returns "" when h.e holds or anything fails, and returns the input unchanged when no
     * user settings load.
     */
    private String resolveFullUrl(String resourceUrl) {
        String str1 = "";
        if (h.e(resourceUrl)) {
            return str1;
        }
        try {
            ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(this.context);
            if (scheduleItem == null) {
                return str1 = resourceUrl;
            }

            // Validity is checked on the original url, so in the gateway case the rewritten url
            // still takes the valid branch below.
            boolean validUrl = URLUtil.isValidUrl(resourceUrl);
            String baseUrl;
            switch (scheduleItem.getRepeatCount()) {
                case 0:
                    // Count 0 uses the origin of the BaseService value. If that value is
                    // malformed, originOf throws and the method returns "".
                    baseUrl = h.a("BaseService", "", this.context);
                    baseUrl = originOf(baseUrl);
                    break;
                case 1:
                default:
                    // Every other count uses a fixed relay base. A valid url that starts with the
                    // fixed gateway prefix and two path segments has that whole part removed, and
                    // the rest is joined to the relay base.
                    baseUrl = "https://relay.gateway.example";
                    if (validUrl) {
                        String pattern = "https://mobile.gateway.example/((=?[+]?-?_?[a-zA-Z0-9]?)+/){2}";
                        Matcher matcher = Pattern.compile(pattern).matcher(resourceUrl);
                        if (matcher.find()) {
                            String repeatedString = matcher.group();
                            // replace removes every occurrence of the matched text, not only the
                            // leading one.
                            resourceUrl = resourceUrl.replace(repeatedString, "");
                            resourceUrl = baseUrl + "/" + resourceUrl;
                        }
                    }
                    break;
            }

            if (!validUrl) {
                if (resourceUrl.startsWith(File.separator)) {
                    resourceUrl = baseUrl + resourceUrl;
                } else {
                    resourceUrl = baseUrl + File.separator + resourceUrl;
                }
            } else {
                // getFile keeps the path and the query, and the fragment is appended back after
                // "#". For a valid url with path "/app/x.html", query "a=1" and fragment "top",
                // the result is the base followed by "/app/x.html?a=1#top".
                URL url = new URL(resourceUrl);
                StringBuilder builder = new StringBuilder(url.getFile());
                if (!h.e(url.getRef())) {
                    builder.append("#").append(url.getRef());
                }
                resourceUrl = baseUrl + builder.toString();
            }

            str1 = resourceUrl;
        } catch (Exception e) {
            // On any exception str1 is still "", so every failure returns the empty string.
            Logger.warning(e);
        }
        return str1;
    }

    /**
     * Runs the cookie sync. Errors are logged; a KunaiException is rethrown when the sync is
     * forced, or when it is detailed and carries a special or PE app code.
     *
     * @param doForceSync whether every KunaiException is rethrown
     */
    protected void runSyncTask(boolean doForceSync)
            throws KunaiException {
        try {
            // Any exception from the cookie sync is logged first, before the code decides whether
            // to rethrow it.
            new CookieSync(this.context).syncCookies();
        } catch (Exception e) {
            Logger.warning(e);
            // Exceptions other than KunaiException are never rethrown, even when the sync is
            // forced.
            if (!(e instanceof KunaiException)) {
                return;
            }
            KunaiException kunaiException = (KunaiException) e;
            // This check comes before doForceSync, so these app codes also stop an unforced sync
            // and the rest of applySettings.
            if (kunaiException.isDetailed() && (LaunchHelper.isSpecialAppCode(kunaiException.getCode()) || LaunchHelper.isPeAppCode(kunaiException.getCode()))) {
                throw kunaiException;
            }
            if (doForceSync) {
                throw kunaiException;
            }
        }
    }

    @Override
    public String formatLabel(TransferTask task) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
