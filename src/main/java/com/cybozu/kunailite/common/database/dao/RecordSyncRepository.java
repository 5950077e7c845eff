package com.cybozu.kunailite.common.database.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.network.service.NotificationService;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.database.NotificationDao;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Keeps the locally cached {@link MailRecord}s of a module database in step with the server and
 * manages the queue of records that still have to be confirmed.
 */
public class RecordSyncRepository extends DbRepository {

    /**
     * Database handle used by the operations of this repository.
     */
    protected ReferenceCountedDatabase dbProvider;

    /**
     * Constructor that leaves {@link #dbProvider} unset.
     *
     * @param context application context.
     */
    public RecordSyncRepository(Context context) {
        // Methods that use dbProvider without assigning it need it set by another constructor or
        // an earlier call first.
        super(context);
    }

    /**
     * Resolves the database of the given module and keeps it as dbProvider.
     *
     * @param context application context.
     * @param appType module that selects which per-module database to open.
     */
    public RecordSyncRepository(Context context, AppType appType) {
        super(context);
        dbProvider = DatabaseManager.getInstance(context, appType);
    }

    /**
     * Variant for callers that already own a ReferenceCountedDatabase.
     *
     * @param context application context.
     * @param dbProvider already-resolved database handle.
     */
    public RecordSyncRepository(Context context, ReferenceCountedDatabase dbProvider) {
        super(context);
        this.dbProvider = dbProvider;
    }

    /**
     * This is the batch size for server requests. For 250 records the loops send slices starting
     * at 0, 100 and 200, with sizes 100, 100 and 50.
     */
    private static final int K2UtilInsertBulkReqItem = 100;

    /**
     * Marks a single notification confirmed in the database of the module selected by the app code.
     *
     * @param appPrefix app prefix of the notification.
     * @param notificationId notification id of the notification.
     * @param appCode app code that selects the per-module database.
     */
    @SneakyThrows
    public void deleteItem(String appPrefix, String notificationId, String appCode) throws KunaiException {
        AppType moduleType = LaunchHelper.getModuleTypeOf(appCode);
        // This replaces dbProvider, so methods called later on this instance work on this module's
        // database.
        dbProvider = DatabaseManager.getInstance(context, moduleType);
        final SQLiteDatabase db = dbProvider.acquire();
        try {
            db.beginTransaction();
            NotificationDao recordDao = new NotificationDao(db);
            recordDao.markConfirmed(appPrefix, notificationId);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // SQL failures surface as KunaiException with code cbmb_database_00001 and the SQL
            // message. @SneakyThrows lets checked exceptions leave without a throws clause.
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            // The transaction ends before the handle is released. Without
            // setTransactionSuccessful, ending it rolls the changes back.
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }

    /**
     * Clears all notification state, including the confirmation queue.
     */
    @SneakyThrows
    public void resetDatabase() {
        // This uses dbProvider as it is, so it must have been set by a constructor or an earlier
        // call that assigns it.
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        try {
            db.beginTransaction();
            recordDao.clear();
            recordDao.deleteAllConfirmItems();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }

    /**
     * Queues every unconfirmed notification of the given parent for confirmation and then marks
     * all of them confirmed.
     *
     * @param appType app type used to open the per-module database.
     * @param appPrefix app prefix used to match cached records.
     */
    @SneakyThrows
    public void deleteAllByKey(AppType appType, final String appPrefix) throws KunaiException {
        // This replaces dbProvider, so methods called later on this instance work on this module's
        // database.
        dbProvider = DatabaseManager.getInstance(context, appType);
        final SQLiteDatabase db = dbProvider.acquire();
        try {
            db.beginTransaction();
            NotificationDao recordDao = new NotificationDao(db);
            // Queueing and confirming share one transaction, so a failure leaves neither the queue
            // entries nor the confirmed flags.
            List<MailRecord> notificationList = recordDao.findByParentAndConfirmed(false, appPrefix);
            if (!KunaiCommonUtil.isCollectionEmpty(notificationList)) {
                for (MailRecord notification : notificationList) {
                    recordDao.insertConfirmItem(notification);
                }
                recordDao.confirmAllByParent(appPrefix);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }

    /**
     * Deletes the given notifications and their queued confirmations.
     *
     * @param notificationIds list of notification ids to remove.
     * @param parentId parent id used to match cached records.
     */
    @SneakyThrows
    public void deleteNotifications(final List notificationIds, final String parentId) {
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        try {
            db.beginTransaction();
            // Nothing is deleted unless the list has entries and h.e(parentId) is false. The empty
            // transaction still commits.
            if (!KunaiCommonUtil.isCollectionEmpty(notificationIds) && !h.e(parentId)) {
                // Elements must be Strings; the raw list is cast only here.
                for (String notificationId : (List<String>) notificationIds) {
                    recordDao.deleteNotification(notificationId, parentId);
                    recordDao.deleteConfirmItem(notificationId, parentId);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }

    /**
     * Fetches a page of cached notifications within the given period.
     *
     * @param startTime start of the period.
     * @param endTime end of the period.
     * @param pageNumber page to return.
     * @param appPrefix app prefix used to match cached records.
     * @return paged list of cached notifications.
     */
    @SneakyThrows
    public List listByPeriod(long startTime, long endTime, int pageNumber, String appPrefix) {
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        try {
            // This is read only, so no transaction is opened.
            return recordDao.findPagedNotifications(startTime, endTime, pageNumber, appPrefix);
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            dbProvider.release();
        }
    }

    /**
     * Returns the number of unconfirmed notifications for the given app code. Workflow apps are
     * counted by WorkflowRepository instead of the local cache.
     *
     * @param appCode app code that selects the per-module database.
     * @return unconfirmed count.
     */
    @SneakyThrows
    public int getCount(String appCode) {
        AppType appType = LaunchHelper.getModuleTypeOf(appCode);
        // Workflow apps are counted without touching any local database.
        if (appType == AppType.WORKFLOW) {
            return new WorkflowRepository(context).countApplications();
        }
        // A local handle is used, so dbProvider is left unchanged.
        ReferenceCountedDatabase moduleDb = DatabaseManager.getInstance(context, appType);
        final SQLiteDatabase db = moduleDb.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        // Unconfirmed rows are counted under the app code when isApiAtLeast130 holds, and under
        // the module prefix otherwise.
        String parentId = LaunchHelper.isApiAtLeast130(context) ? appCode : appType.getPrefix();
        try {
            return recordDao.countUnconfirmed(parentId);
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            moduleDb.release();
        }
    }

    /**
     * Synchronizes the cached records of the given parent with the server. When no app
     * notification exists the database is reset instead. Workflow apps are only refreshed when the
     * product is Garoon.
     *
     * @param parentId parent id whose stored items are reconciled with the server.
     * @param minusDays day offset from today used as the sync window start.
     */
    @SneakyThrows
    public synchronized void synchronize(final String parentId, final int minusDays) {
        // Without an app notification, the cache and the queue are cleared and the server is not
        // contacted.
        if (!existsAppNotification()) {
            resetDatabase();
            return;
        }
        String previousDate = KunaiCommonUtil.formatDaysFromToday(minusDays);
        boolean isWorkflowEngineSync = AppTypeMatcher.isWorkflowApp(parentId);
        if (isWorkflowEngineSync) {
            SharedPreferences prefs = context.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE);
            // The default of "" keeps equals from failing when the product is unset. Workflow apps
            // of other products are left untouched.
            String product = prefs.getString("product", "");
            if (product.equals("Garoon")) {
                refreshFromServer(parentId, previousDate);
            }
        } else {
            syncWithServer(parentId, previousDate);
        }
    }

    /**
     * Applies the server's add / modify / delete operations for the parent to the cache, sends the
     * queued confirmations and stores the records returned by the server.
     *
     * @param parentId parent id whose stored items are reconciled with the server.
     * @param previousDate date string used as the sync window start.
     */
    @SneakyThrows
    private void syncWithServer(String parentId, String previousDate) {
        NotificationService notificationService = new NotificationService(context);
        SQLiteDatabase db = dbProvider.acquire();
        try {
            NotificationDao recordDao = new NotificationDao(db);
            List<MailRecord> roomNotificationList = null;
            try {
                // 保持しているデータをすべて取得する
                roomNotificationList = recordDao.findByParent(parentId);
            } catch (SQLException e) {
                KunaiException ex = new KunaiException(e);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(e.getMessage());
                throw ex;
            }
            // The request reuses MailRecord fields: senderName carries the window start,
            // attachments carries the locally held records and date carries the parent id.
            MailRecord notifications = new MailRecord();
            notifications.setSenderName(previousDate);
            notifications.setAttachments(roomNotificationList);
            notifications.setDate(parentId);
            // サーバーと同期をとる
            List<MailRecord> notificationList = notificationService.getNotificationVersions(notifications);
            List<MailRecord> insertList = new ArrayList<MailRecord>();
            List<MailRecord> deleteList = new ArrayList<MailRecord>();

            // 未送信の状態で残っているもの
            List<MailRecord> deliverList = null;
            try {
                deliverList = recordDao.findConfirmItems(parentId);
            } catch (SQLException e) {
                KunaiException ex = new KunaiException(e);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(e.getMessage());
                throw ex;
            }

            if (!KunaiCommonUtil.isCollectionEmpty(notificationList)) {
                for (MailRecord localRecord : notificationList) {
                    String operation = localRecord.getThreadId();
                    // The operation comes from threadId of each server record and must be
                    // non-null. "add" fetches the record, "modify" deletes and refetches it, and
                    // any other value only deletes it.
                    if (operation.equals("add")) {
                        insertList.add(localRecord);
                    } else if (operation.equals("modify")) {
                        deleteList.add(localRecord);
                        insertList.add(localRecord);
                    } else {
                        deleteList.add(localRecord);
                    }
                    // Drops from the queued confirmations the first entry with the same date and
                    // title as this server record but a different body. That entry is not sent in
                    // the batches below, and since the whole queue of the parent is cleared at
                    // commit, it is not retried either.
                    removeMatching(localRecord, deliverList);
                }
            }

            // records returned by the server, stored after the batches below
            List<MailRecord> replyList = new ArrayList<MailRecord>();

            if (!KunaiCommonUtil.isCollectionEmpty(deliverList)) {
                // Queued confirmations are sent in batches of K2UtilInsertBulkReqItem, and the
                // returned records are kept for the commit below.
                for (int i = 0; i < deliverList.size(); i += K2UtilInsertBulkReqItem) {
                    List<MailRecord> reqList = sliceBatch(i, deliverList);
                    List<MailRecord> repList = notificationService.confirmNotifications(reqList);
                    if (!KunaiCommonUtil.isCollectionEmpty(repList)) {
                        replyList.addAll(repList);
                    }
                }
            }

            if (!KunaiCommonUtil.isCollectionEmpty(insertList)) {
                for (int i = 0; i < insertList.size(); i += K2UtilInsertBulkReqItem) {
                    // Added and modified records are fetched by id in batches, so they are stored
                    // in the server's form.
                    List<MailRecord> reqList = sliceBatch(i, insertList);
                    List<MailRecord> repNotificationList = notificationService.getNotificationsById(reqList);

                    if (!KunaiCommonUtil.isCollectionEmpty(repNotificationList)) {
                        replyList.addAll(repNotificationList);
                    }
                }
            }

            try {
                db.beginTransaction();
                // All three writes share one transaction and run only after every server call has
                // succeeded, so a failed call leaves both the cache and the queue as they were.
                // The queue is cleared by parent, which also drops entries skipped by
                // removeMatching.
                recordDao.deleteConfirmItemsByParent(parentId);
                // Removal runs before replaceNotifications, so the server copies of "modify"
                // records, which are in both deleteList and replyList, are written after their old
                // rows are removed.
                recordDao.deleteNotifications(deleteList);
                recordDao.replaceNotifications(replyList, parentId);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                KunaiException ex = new KunaiException(e);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(e.getMessage());
                throw ex;
            } finally {
                KunaiCommonUtil.endTransactionIfActive(db);
            }
        } finally {
            // The handle is released on every path, including server failures before the
            // transaction.
            dbProvider.release();
        }
    }

    /**
     * Replaces the whole cache with the records the server reports in its history for the parent.
     *
     * @param parentId parent id whose stored items are reconciled with the server.
     * @param previousDate date string used as the sync window start.
     */
    @SneakyThrows
    private void refreshFromServer(String parentId, String previousDate) {
        NotificationService notificationService = new NotificationService(context);
        List<MailRecord> localPostList = notificationService.getNotificationHistoryVersions(previousDate, parentId);

        List<MailRecord> localList = new ArrayList<MailRecord>();

        if (!KunaiCommonUtil.isCollectionEmpty(localPostList)) {
            // History entries are fetched in full by id in batches of K2UtilInsertBulkReqItem.
            for (int i = 0; i < localPostList.size(); i += K2UtilInsertBulkReqItem) {
                List<MailRecord> subList = sliceBatch(i, localPostList);
                List<MailRecord> subListFromServer = notificationService.getNotificationsById(subList);

                if (!KunaiCommonUtil.isCollectionEmpty(subListFromServer)) {
                    localList.addAll(subListFromServer);
                }
            }
        }

        SQLiteDatabase db = dbProvider.acquire();
        try {
            db.beginTransaction();
            BaseDao recordDao = new NotificationDao(db);
            try {
                // 保持しているデータをすべて削除する
                recordDao.clear();
            } catch (SQLException e) {
                KunaiException ex = new KunaiException(e);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(e.getMessage());
                throw ex;
            }
            // サーバーから取得したデータを保持する
            if (!KunaiCommonUtil.isCollectionEmpty(localList)) {
                NotificationDao localRecordDao = new NotificationDao(db);
                try {
                    localRecordDao.replaceNotifications(localList, parentId);
                } catch (SQLException e) {
                    KunaiException ex = new KunaiException(e);
                    ex.setCode("cbmb_database_00001");
                    ex.setDetail(e.getMessage());
                    throw ex;
                }
            }
            // This commits even when the server returned nothing, which leaves the cache empty.
            db.setTransactionSuccessful();

        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }

    /**
     * Returns the parent ids listed by the notification table.
     *
     * @return parent ids stored in the notification table.
     */
    @SneakyThrows
    public List getAll() {
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        try {
            return recordDao.listParentIds();
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            dbProvider.release();
        }
    }

    // Returns up to K2UtilInsertBulkReqItem elements of source, beginning at start.
    private List<MailRecord> sliceBatch(int start, List<MailRecord> source) {
        List<MailRecord> subList = new ArrayList<MailRecord>();
        for (int k = start; k < start + K2UtilInsertBulkReqItem; k++) {
            // The loop stops at the end of source, so a start at or past source.size() yields an
            // empty list. Example: with size 250 and start 200, indices 200 to 249 are taken.
            if ((k) <= (source.size() - 1)) {
                subList.add(source.get(k));
            } else {
                break;
            }
        }
        return subList;
    }

    // Removes the first entry of deliverList with the same date and title but a different body.
    private void removeMatching(MailRecord candidate, List<MailRecord> deliverList) {
        if (!KunaiCommonUtil.isCollectionEmpty(deliverList)) {
            MailRecord localRecord = null;

            for (MailRecord source : deliverList) {
                // Entries need a non-null date, title and body, since equals is called on them.
                // Only the first match is removed, and an entry with an equal body stays.
                if (source.getDate().equals(candidate.getDate())) {
                    if (source.getTitle().equals(candidate.getTitle())) {
                        if (!source.getBody().equals(candidate.getBody())) {
                            localRecord = source;
                            break;
                        }
                    }
                }
            }

            if (localRecord != null) {
                deliverList.remove(localRecord);
            }
        }
    }

    /**
     * Confirms a single cached record on the server unless the server copy is newer, and stores
     * the returned records. When a KunaiException occurs the record is queued for confirmation.
     *
     * @param appPrefix app prefix used to match cached records.
     * @param notificationId notification id that identifies the record.
     * @param appCode app code identifying the per-module database.
     */
    @SneakyThrows
    public void updateIfNewer(String appPrefix, String notificationId, String appCode) throws KunaiException {
        AppType moduleType = LaunchHelper.getModuleTypeOf(appCode);
        ReferenceCountedDatabase db = DatabaseManager.getInstance(context, moduleType);
        MailRecord local = null;
        // The local copy is read with its own acquire and release, so no handle is held during the
        // server calls below.
        try {
            final SQLiteDatabase database = db.acquire();
            NotificationDao recordDao = new NotificationDao(database);
            local = recordDao.findNotification(appPrefix, notificationId);
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            db.release();
        }

        if (local != null) {
            try {
                // サーバー側の情報を取得する
                List<MailRecord> removeList = new ArrayList<MailRecord>();
                removeList.add(local);
                NotificationService notificationService = new NotificationService(context);
                List<MailRecord> notificationList = notificationService.getNotificationsById(removeList);
                if (!KunaiCommonUtil.isCollectionEmpty(notificationList)) {
                    // Only the first returned record is compared.
                    MailRecord fromDeliver = notificationList.get(0);
                    // Both bodies go through h.a and are compared as longs. When the local value
                    // is smaller, the method returns without confirming or queueing.
                    long fromDeliverValue = h.a(fromDeliver.getBody());
                    long localValue = h.a(local.getBody());
                    if (localValue < fromDeliverValue) {
                        return;
                    }

                    // サーバーと同期をとる
                    List<MailRecord> responseNotificationList = notificationService.confirmNotifications(removeList);
                    if (!KunaiCommonUtil.isCollectionEmpty(responseNotificationList)) {
                        SQLiteDatabase database = null;
                        try {
                            database = db.acquire();
                            NotificationDao recordDao = new NotificationDao(database);
                            database.beginTransaction();
                            // Returned records are stored with appCode as the parent, not
                            // appPrefix.
                            recordDao.replaceNotifications(responseNotificationList, appCode);
                            database.setTransactionSuccessful();
                        } finally {
                            KunaiCommonUtil.endTransactionIfActive(database);
                            db.release();
                        }
                    }
                }
            } catch (KunaiException e) {
                SQLiteDatabase database = null;
                try {
                    database = db.acquire();
                    NotificationDao recordDao = new NotificationDao(database);
                    database.beginTransaction();
                    recordDao.insertConfirmItem(local);
                    database.setTransactionSuccessful();
                } catch (KunaiException ex) {
                    Logger.warning(ex);
                } finally {
                    KunaiCommonUtil.endTransactionIfActive(database);
                    db.release();
                }
            }
        }
    }

    /**
     * Runs {@link #updateIfNewer} for the record when it has no queued confirmation, or when it
     * has one and is still unconfirmed.
     *
     * @param notificationId notification id that identifies the record.
     * @param appPrefix app prefix used to match cached records.
     * @param appCode app code identifying the per-module database.
     */
    @SneakyThrows
    public void removeEntry(String notificationId, String appPrefix, String appCode) {
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        boolean noConfirmItem;
        try {
            noConfirmItem = !recordDao.hasConfirmItem(notificationId, appPrefix);
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            dbProvider.release();
        }
        // This point is reached only when a queued confirmation exists. The record is then
        // processed again only while it is still unconfirmed.
        if (!noConfirmItem) {
            final SQLiteDatabase db2 = dbProvider.acquire();
            NotificationDao recordDao2 = new NotificationDao(db2);
            boolean unconfirmed;
            try {
                unconfirmed = recordDao2.hasUnconfirmed(notificationId, appPrefix);
            } catch (SQLException e) {
                KunaiException ex = new KunaiException(e);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(e.getMessage());
                throw ex;
            } finally {
                dbProvider.release();
            }
            if (!unconfirmed) {
                return;
            }
        }
        updateIfNewer(appPrefix, notificationId, appCode);
    }

    /**
     * Sends the queued confirmations of the parent to the server, stores the returned records and
     * removes the sent entries from the queue. Failures are logged.
     *
     * @param appType app type used to open the per-module database.
     * @param parentId parent id whose queued confirmations are sent.
     */
    @SneakyThrows
    public void retryPendingConfirmations(AppType appType, String parentId) throws KunaiException {
        // This also replaces dbProvider, so later calls on this instance use this module's
        // database. The release in finally goes through the same object.
        ReferenceCountedDatabase moduleDb = dbProvider = DatabaseManager.getInstance(context, appType);
        try {
            SQLiteDatabase db = moduleDb.acquire();
            NotificationDao recordDao = new NotificationDao(db);
            List<MailRecord> confirmItems = recordDao.findConfirmItems(parentId);
            if (KunaiCommonUtil.isCollectionEmpty(confirmItems)) {
                return;
            }
            // This builds the same envelope as syncWithServer, but the attachments are the queued
            // confirmations and the window start uses a fixed offset of -7 instead of a caller's
            // value.
            MailRecord notifications = new MailRecord();
            notifications.setSenderName(KunaiCommonUtil.formatDaysFromToday(-7));
            notifications.setAttachments(confirmItems);
            notifications.setDate(parentId);
            NotificationService notificationService = new NotificationService(context);
            List<MailRecord> notificationList = notificationService.getNotificationVersions(notifications);
            if (!KunaiCommonUtil.isCollectionEmpty(notificationList)) {
                for (MailRecord serverRecord : notificationList) {
                    // Entries removed here are neither sent nor deleted from the queue below, so
                    // they stay queued for a later call.
                    removeMatching(serverRecord, confirmItems);
                }
            }
            List<MailRecord> responseNotificationList = notificationService.confirmNotifications(confirmItems);
            try {
                db.beginTransaction();
                if (!KunaiCommonUtil.isCollectionEmpty(responseNotificationList)) {
                    recordDao.replaceNotifications(responseNotificationList, parentId);
                }
                if (!KunaiCommonUtil.isCollectionEmpty(confirmItems)) {
                    for (MailRecord confirmItem : confirmItems) {
                        // Queue entries are deleted by title and date, the positions where other
                        // callers pass the notification id and the parent id.
                        recordDao.deleteConfirmItem(confirmItem.getTitle(), confirmItem.getDate());
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                KunaiCommonUtil.endTransactionIfActive(db);
            }
        } catch (Exception e) {
            Logger.warning(e);
        } finally {
            dbProvider.release();
        }
    }

    /**
     * Deletes the queued confirmations and the cached records of the given parent.
     *
     * @param parentId parent id used to match cached records.
     */
    @SneakyThrows
    public void clearByParent(String parentId) {
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        try {
            db.beginTransaction();
            // The queue and the records of the parent are deleted together or not at all.
            recordDao.deleteConfirmItemsByParent(parentId);
            recordDao.deleteByParent(parentId);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }

    /**
     * Deletes a single notification and its queued confirmation.
     *
     * @param notificationId notification id of the record.
     * @param parentId parent id of the record.
     */
    @SneakyThrows
    public void deleteNotification(String notificationId, String parentId) {
        final SQLiteDatabase db = dbProvider.acquire();
        NotificationDao recordDao = new NotificationDao(db);
        try {
            db.beginTransaction();
            // The record and its queued confirmation are deleted together or not at all.
            recordDao.deleteNotification(notificationId, parentId);
            recordDao.deleteConfirmItem(notificationId, parentId);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            KunaiException ex = new KunaiException(e);
            ex.setCode("cbmb_database_00001");
            ex.setDetail(e.getMessage());
            throw ex;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbProvider.release();
        }
    }
}
