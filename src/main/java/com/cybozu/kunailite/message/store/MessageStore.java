/*
 * Keeps message threads, follows and folders consistent between the groupware server and two local
 * SQLite databases. Write operations first call the server through MessageApiService. They then
 * pass the affected thread ids and the threads the server returned to
 * MessageSyncer.persistSyncedData, which brings the local copy up to date. Read operations acquire
 * the message database (and the base database when addressees are needed), query one or more DAOs,
 * and release every handle in a finally block. An SQLException raised inside those blocks is
 * wrapped in a KunaiException with code "cbmb_database_00001". The outer catch passes any
 * throwable to rethrow, so callers see it unchanged.
 */
package com.cybozu.kunailite.message.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.Attachment;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DataMode;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.database.FavoriteDao;
import com.cybozu.kunailite.common.database.FileDownloadDao;
import com.cybozu.kunailite.common.database.PendingDao;
import com.cybozu.kunailite.common.provider.Marker;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.MessageRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageGroup;
import com.cybozu.kunailite.message.bean.MessageHeader;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;
import com.cybozu.kunailite.message.bean.SearchBean;
import com.cybozu.kunailite.message.database.AddresseeDao;
import com.cybozu.kunailite.message.database.FolderDao;
import com.cybozu.kunailite.message.database.FolderRelationDao;
import com.cybozu.kunailite.message.database.FollowDao;
import com.cybozu.kunailite.message.database.FollowFileTable;
import com.cybozu.kunailite.message.database.MessageFileTable;
import com.cybozu.kunailite.message.database.MessageFolderRelationDao;
import com.cybozu.kunailite.message.database.MessageProfileDao;
import com.cybozu.kunailite.message.database.MessageTable;
import com.cybozu.kunailite.message.api.service.MessageApiService;
import com.cybozu.kunailite.message.request.MessageParamsBuilder;
import com.cybozu.kunailite.message.request.MessageResponseParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Repository for message data. Apart from the two database handles it keeps no per-call state:
 * each method builds fresh DAOs and API services, so separate calls do not share cursors or DAO
 * instances.
 */
public class MessageStore extends DbRepository implements Marker {

    /**
     * Reference-counted handle to the message database, shared through DatabaseManager. Every
     * acquire() in this class is paired with a release() in a finally block; a missing release
     * would leave the count raised after the method returns.
     */
    private final ReferenceCountedDatabase messageDb;
    /**
     * Handle to the base database. It is acquired only together with messageDb, because
     * AddresseeDao needs both databases to resolve addressees.
     */
    private final ReferenceCountedDatabase baseDb;

    /**
     * Only looks up the two shared handles by app type. Nothing is acquired here; each method
     * acquires what it needs and releases it before returning.
     */
    public MessageStore(Context context) {
        super(context);
        this.messageDb = DatabaseManager.getInstance(context, AppType.MESSAGE);
        this.baseDb = DatabaseManager.getInstance(context, AppType.BASE);
    }

    /**
     * Returns the addressee headers that AddresseeDao stores for the given message id. The caller
     * must already hold both databases and is responsible for releasing them afterwards.
     */
    private List<MessageHeader> fetchThreads(String threadId, SQLiteDatabase db, SQLiteDatabase baseDb) {
        AddresseeDao addresseeDao = new AddresseeDao(db, baseDb);
        return addresseeDao.findByMessageId(threadId);
    }

    /**
     * Sends one thread to the server with createThreads, then may rewrite a local repository
     * entry, and finally hands the server's result to the syncer. Wrapping the single thread in a
     * list matches the list-based API; if the server call throws, nothing local is changed.
     */
    public void saveMessage(MessageDetailData thread) throws KunaiException {
        List<MessageDetailData> threads = new ArrayList<>();
        threads.add(thread);

        // 保存消息
        MessageApiService apiService = new MessageApiService(context);
        // These are the threads as the server returned them; get(0) below reads the first of them.
        List<MessageDetailData> unreadMessages = apiService.createThreads(threads);

        // This is the master id the caller's thread had before the server call, not the id in the
        // server's answer.
        String dummyId = thread.getMessage().getMasterId();
        if (!h.e(dummyId) && !"dummy".equals(dummyId)) {
            MessageRecord record = unreadMessages.get(0).getMessage();
            String folderId = AppType.MESSAGE.getPrefix();
            MessageRepository messageRepository = new MessageRepository(context, folderId);
            // The repository entry is replaced only when it already exists under the old id;
            // otherwise the branch leaves the repository alone.
            boolean updateArchive = messageRepository.existsMessage(dummyId);
            if (updateArchive) {
                // 先删除
                messageRepository.updateField(folderId, dummyId);
                // 再保存
                Message2 message2 = new Message2();
                // The new entry takes the master id and subject from the server's first returned
                // thread and the current time as its timestamp, so it no longer refers to the old
                // id.
                message2.setTitle(record.getMasterId());
                message2.setBody(folderId);
                message2.setUrl(record.getSubject());
                message2.setTimestamp(System.currentTimeMillis());
                messageRepository.saveMessage(message2);
            }
        }

        // The ids come from the caller's threads, not from the server result, so the syncer gets
        // the pre-save ids together with the saved threads.
        List<String> affectQueue = fetchIds(threads);
        MessageSyncer syncer = new MessageSyncer(context);
        // Passing an id list together with the server's threads to persistSyncedData is the common
        // last step of saveMessage, insertThread, updateThread, addFollow and removeMessage.
        syncer.persistSyncedData(affectQueue, unreadMessages);
    }

    /**
     * Confirms a single thread on the server and then clears its need-confirm mark in the local
     * MessageTable. The local change runs only after executeRequest has returned without throwing,
     * so a failed request leaves the local flag as it was.
     */
    public void confirm(String threadId) throws KunaiException {
        try {
            // 请求
            BaseService apiService = new MessageApiService(context);

            List<String> threads = new ArrayList<>();
            threads.add(threadId);
            // Builds the request parameters from the one-element id list under the key name
            // "thread_id".
            XmlElement parameters = new MessageParamsBuilder().toParameters(threads, "thread_id");

            XmlElement request = new XmlElement("MessageConfirmThreads");
            request.addChild(parameters);
            // The action name is the same string as the root element built just above.
            apiService.setAction("MessageConfirmThreads");

            XmlElement response = apiService.executeRequest(request, 0);
            h.a(response);

            MessageTable msgTable = null;
            // The database is acquired only after the network round trip, so the handle is not
            // held while waiting for the server.
            SQLiteDatabase db = messageDb.acquire();
            try {
                msgTable = new MessageTable(db);
                msgTable.clearNeedConfirm(threadId);
            } catch (SQLException exception) {
                // Keeps the SQLException as the cause, and sets the shared database error code and
                // the SQLite message as the detail, so callers can tell storage failures from
                // server failures.
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
        } catch (Throwable throwable) {
            // The KunaiException thrown above, or any other throwable, reaches the caller
            // unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * Deletes a thread on the server first. Local data is cleaned up only if removeThreads returns
     * without throwing; if it throws, the local copy stays untouched.
     */
    public void delete(String threadId) throws KunaiException {
        // 远端删除
        List<String> threads = new ArrayList<>();
        threads.add(threadId);

        MessageApiService apiService = new MessageApiService(context);
        apiService.removeThreads(threads);

        // 删除成功，再清理本地数据
        MessageSyncer syncer = new MessageSyncer(context);
        // A null thread list together with the id means the syncer gets only the id to act on and
        // no replacement thread.
        syncer.persistSyncedData(threads, null);
    }

    /**
     * Returns a MessageDetailData that holds only the addressees of the thread; the message
     * record, follows and files are not set.
     */
    public MessageDetailData getThread(String threadId) throws KunaiException {
        try {
            MessageDetailData messageData = new MessageDetailData();

            SQLiteDatabase db = messageDb.acquire();
            try {
                // baseDb is acquired inline as an argument, and the finally block below releases
                // both handles.
                List<MessageHeader> headers = fetchThreads(threadId, db, baseDb.acquire());
                messageData.setAddressees(headers);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
                baseDb.release();
            }
            return messageData;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Like getThread, but it also loads the thread's MessageRecord from the same messageDb
     * acquisition, so the caller gets addressees and message together.
     */
    public MessageDetailData getThreadWithDetail(String threadId) throws KunaiException {
        try {
            MessageDetailData messageData = new MessageDetailData();

            SQLiteDatabase db = messageDb.acquire();
            try {
                List<MessageHeader> headers = fetchThreads(threadId, db, baseDb.acquire());
                messageData.setAddressees(headers);

                MessageTable msgTable = new MessageTable(db);

                // The record is read with the same SQLiteDatabase that AddresseeDao used, inside
                // one acquire/release pair.
                MessageRecord record = msgTable.getMessage(threadId);
                messageData.setMessage(record);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
                baseDb.release();
            }
            return messageData;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds the fullest local view of a thread: message record, a first page of follows, attached
     * files and addressees. Everything is read from the local databases and nothing is sent to the
     * server.
     */
    public MessageDetailData getThreadFull(String threadId) throws KunaiException {
        try {
            FollowDao followDao = null;
            MessageFileTable messageFileTable = null;
            // This local starts as null. If anything throws before the base database is acquired,
            // it is still null, and the finally block then skips the base release.
            SQLiteDatabase baseDb = null;

            SQLiteDatabase db = messageDb.acquire();

            MessageDetailData messageData = new MessageDetailData();
            try {
                MessageTable msgTable = new MessageTable(db);

                MessageRecord record = msgTable.getMessage(threadId);
                messageData.setMessage(record);

                followDao = new FollowDao(db);
                // The arguments match the (id, flag, offset, length) order that loadList uses, so
                // this loads at most 3 follows starting at offset 0, a preview rather than the
                // whole list.
                List<MessageSummaryWrapper> comments = followDao.findFollows(threadId, false, 0, 3);
                messageData.setFollows(comments);

                messageFileTable = new MessageFileTable(db);
                // MessageFileTable returns a raw List, which is passed to setFiles as it is.
                List attachments = messageFileTable.getFilesForMessage(threadId);
                messageData.setFiles(attachments);

                // This local hides the field; finally releases the field only once it is acquired.
                baseDb = this.baseDb.acquire();
                List<MessageHeader> headers = fetchThreads(threadId, db, baseDb);
                messageData.setAddressees(headers);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                // messageDb is always acquired before this try starts, so it is always released
                // here; the base handle is released only when the local shows it was acquired.
                messageDb.release();
                if (baseDb != null) {
                    this.baseDb.release();
                }
            }
            return messageData;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the MessageTable rows for folderId. For any folderId for which h.e is true, it
     * returns null instead of querying.
     */
    public List getUnread(String folderId) throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            final List messages;
            try {
                if (h.e(folderId)) {
                    // 1: FolderKind.RECEIVED
                    new FolderDao(db).findIdByType(1);
                }

                // Only this branch assigns a query result to messages, so the final local is set
                // exactly once on every path.
                if (!h.e(folderId)) {
                    MessageTable table = new MessageTable(db);
                    messages = table.getMessagesInFolder(folderId);
                } else {
                    messages = null;
                }
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
            return messages;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the child folders of folderId from FolderDao, or null when h.e is true for folderId,
     * following the same branch layout as getUnread.
     */
    public List getMessages(String folderId) throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            final List messages;
            try {
                if (h.e(folderId)) {
                    // 1: FolderKind.RECEIVED
                    new FolderDao(db).findIdByType(1);
                }

                if (!h.e(folderId)) {
                    FolderDao folderDao = new FolderDao(db);
                    messages = folderDao.findChildFolders(folderId);
                } else {
                    messages = null;
                }
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
            return messages;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The result is the need-sync flag that FolderDao holds for this id; setFolderNotSync writes
     * the same flag.
     */
    public boolean hasMessage(String messageId) throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            final boolean hasMessage;
            try {
                FolderDao folderDao = new FolderDao(db);
                // A missing row yields whatever isNeedSync returns for it; no extra check happens
                // here.
                hasMessage = folderDao.isNeedSync(messageId);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
            return hasMessage;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns one page of follows from the local database or from the server, chosen by mode. The
     * two paths take their paging arguments in a different order: with length 20 and offset 40,
     * mode 1 calls loadMessages(folderId, 40, 20).
     */
    public List loadList(String folderId, boolean useCommentService, boolean ascending, DataMode mode, int length, int offset) throws KunaiException {
        try {
            // The branch is chosen by the ordinal, so the outcome depends on the declaration order
            // of the DataMode constants; reordering them would swap local and remote loading.
            switch (mode.ordinal()) {
                case 0:
                    SQLiteDatabase db = messageDb.acquire();
                    FollowDao followDao = null;
                    try {
                        followDao = new FollowDao(db);
                        // Returning from inside the try still runs the finally block, so the
                        // handle is released before the list reaches the caller.
                        return followDao.findFollows(folderId, useCommentService, offset, length);
                    } catch (SQLException exception) {
                        KunaiException e = new KunaiException(exception);
                        e.setCode("cbmb_database_00001");
                        e.setDetail(exception.getMessage());
                        throw e;
                    } finally {
                        messageDb.release();
                    }
                case 1:
                    // The remote path holds no database handle at this point; loadMessages
                    // acquires and releases its own.
                    return loadMessages(folderId, offset, length);
            }
            // Any DataMode ordinal other than 0 or 1 gives null, not an empty list.
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Saves one thread as a draft on the server and syncs the server's answer locally, using the
     * same id-list step as saveMessage but without the repository update.
     */
    public void insertThread(MessageDetailData thread) throws KunaiException {
        List<MessageDetailData> threads = new ArrayList<>();
        threads.add(thread);

        MessageApiService apiService = new MessageApiService(context);
        // saveDraftThreads takes and returns lists; the single input is wrapped so the same
        // pattern serves every write method.
        List<MessageDetailData> read = apiService.saveDraftThreads(threads);

        List<String> affectQueue = fetchIds(threads);
        MessageSyncer syncer = new MessageSyncer(context);
        syncer.persistSyncedData(affectQueue, read);
    }

    /**
     * Resets message data through RecordSyncRepository for the MESSAGE app type; unlike resetAll,
     * it does not touch the individual DAOs directly.
     */
    public void clearDatabase() throws KunaiException {
        RecordSyncRepository recordDao = new RecordSyncRepository(context, AppType.MESSAGE);
        recordDao.resetDatabase();
    }


    /**
     * Posts one follow to the server with MessageAddFollows, parses the threads in the answer, and
     * syncs them under the message ids the follows belong to. There is no try/catch here, so
     * exceptions from the service or the parser reach the caller directly.
     */
    public void addFollow(MessageSummaryWrapper feedWrapper) throws KunaiException {
        List<MessageSummaryWrapper> addList = new ArrayList<>();
        addList.add(feedWrapper);

        BaseService apiService = new MessageApiService(context);
        // toFollowParams turns the list of follow wrappers into the parameters child of the
        // request element.
        XmlElement parameters = new MessageParamsBuilder().toFollowParams(addList);

        XmlElement request = new XmlElement("MessageAddFollows");
        request.addChild(parameters);
        apiService.setAction("MessageAddFollows");

        // Unlike confirm and search, this request goes through executeWithMemoryCheck rather than
        // executeRequest.
        XmlElement response = apiService.executeWithMemoryCheck(request);
        response = h.b(response);

        List<MessageDetailData> messageFeeds = new MessageResponseParser().parseThreads(response);

        // The ids handed to the syncer are the message ids of the added follows, so each affected
        // thread gets updated locally.
        List<String> messageIds = new ArrayList<>();
        if (!KunaiCommonUtil.isCollectionEmpty(addList)) {
            for (MessageSummaryWrapper wrapper : addList) {
                messageIds.add(wrapper.getFollow().getMessageId());
            }
        }

        MessageSyncer syncer = new MessageSyncer(context);
        syncer.persistSyncedData(messageIds, messageFeeds);
    }

    /**
     * Returns the top-level folders from FolderDao under one messageDb acquisition.
     */
    public List getAllMessages() throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            final List messages;
            try {
                FolderDao folderDao = new FolderDao(db);
                messages = folderDao.findTopLevelFolders();
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
            return messages;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Empties every message-related local table through its DAO, including favorites and pending
     * entries, all on one messageDb acquisition.
     */
    public void resetAll() throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            try {
                // These clear calls are not wrapped in a transaction. If one throws, the tables
                // cleared before it stay empty and the ones after it are not touched.
                new AddresseeDao(db).clear();
                new FileDownloadDao(db).clear();
                new FolderDao(db).clear();
                new FolderRelationDao(db).clear();
                new FollowDao(db).clear();
                new FollowFileTable(db).clear();
                new MessageTable(db).clear();
                new MessageFileTable(db).clear();
                new MessageFolderRelationDao(db).clear();
                new MessageProfileDao(db).clear();
                new FavoriteDao(db).clear();
                new PendingDao(db).clear();
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends one changed thread through modifyThreads and syncs the returned version locally; if
     * the server call throws, nothing local changes.
     */
    public void updateThread(MessageDetailData thread) throws KunaiException {
        List<MessageDetailData> threads = new ArrayList<>();
        threads.add(thread);

        // 更新消息
        MessageApiService apiService = new MessageApiService(context);
        List<MessageDetailData> updated = apiService.modifyThreads(threads);

        List<String> affectQueue = fetchIds(threads);
        MessageSyncer syncer = new MessageSyncer(context);
        syncer.persistSyncedData(affectQueue, updated);
    }

    /**
     * Reads a single boolean from the local message profile under one acquisition.
     */
    public boolean hasPending() throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            MessageProfileDao profileDao = null;
            try {
                profileDao = new MessageProfileDao(db);
                // The returned value is the profile's isAutoConfirm flag.
                return profileDao.isAutoConfirm();
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Removes one follow in four steps: delete it on the server, delete its local rows and files,
     * lower the thread's follow count by one, and then refetch the thread from the server and sync
     * it. Each database step has its own acquire/release pair, so other code can use the handle
     * between steps.
     */
    public void removeMessage(String threadId, String followId) throws KunaiException {
        try {
            List<String> followIds = new ArrayList<>();
            followIds.add(followId);

            MessageApiService apiSrv = new MessageApiService(context);
            // If the server removal throws, the outer catch rethrows it before any local row is
            // touched.
            apiSrv.removeFollows(followIds);

            if (!KunaiCommonUtil.isCollectionEmpty(followIds)) {

                // Declared final so the same SQLiteDatabase object is used to begin and to end the
                // transaction.
                final SQLiteDatabase db = messageDb.acquire();

                try {
                    BaseDao followDao = new FollowDao(db);
                    FollowFileTable fileTable = new FollowFileTable(db);

                    // begin transaction
                    db.beginTransaction();

                    // The follow rows and their file rows are deleted inside one transaction, so
                    // they are committed together or not at all.
                    followDao.deleteByMasterIds2(followIds);
                    fileTable.deleteByFollowMasterIds(followIds);

                    // Without this call, ending the transaction rolls back both deletes; Android's
                    // SQLiteDatabase commits only transactions marked successful.
                    db.setTransactionSuccessful();
                } catch (SQLException exception) {
                    KunaiException e = new KunaiException(exception);
                    e.setCode("cbmb_database_00001");
                    e.setDetail(exception.getMessage());
                    throw e;
                } finally {
                    // The transaction is ended before the handle is released, so no open
                    // transaction remains on the connection when the reference count drops.
                    KunaiCommonUtil.endTransactionIfActive(db);

                    messageDb.release();
                }
            }

            MessageTable msgTable;
            try {
                // The handle is acquired inline. This catch takes any Exception, not only
                // SQLException, so every failure here is reported with the database error code.
                msgTable = new MessageTable(messageDb.acquire());
                // The decrement is 1 because exactly one follow id was removed above.
                msgTable.decreaseFollowCount(threadId, 1);
            } catch (Exception exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }

            MessageApiService apiService = new MessageApiService(context);
            List<String> threads2 = new ArrayList<>();
            threads2.add(threadId);
            // The thread is read back from the server after the removal, so the local copy ends
            // with the server's follow state instead of relying only on the local decrement.
            List<MessageDetailData> result = apiService.getThreadsById(threads2);

            MessageSyncer syncer = new MessageSyncer(context);
            syncer.persistSyncedData(threads2, result);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Collects the message master id of each thread in input order. If isCollectionEmpty reports
     * the list as empty, an empty list is returned.
     */
    private List<String> fetchIds(List<MessageDetailData> threads) {
        List<String> ids = new ArrayList<>();
        if (!KunaiCommonUtil.isCollectionEmpty(threads)) {
            for (MessageDetailData thread : threads) {
                // getMessage() must not be null for any element; a thread without a message record
                // would fail here.
                ids.add(thread.getMessage().getMasterId());
            }
        }
        return ids;
    }

    /**
     * Stores the read argument as the need-sync flag of the given id, the value that hasMessage
     * later returns.
     */
    public void setFolderNotSync(String messageId, boolean read) throws KunaiException {
        try {
            FolderDao folderDao = null;

            SQLiteDatabase db = messageDb.acquire();
            try {
                folderDao = new FolderDao(db);
                // The value is written in its own acquisition; there is no transaction, because
                // only one DAO call is made.
                folderDao.setNeedSync(messageId, read);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Mode 0 counts locally. Mode 1 asks the server and counts the follow ids of the first result.
     * Every other case, including an empty answer, returns 0.
     */
    public int countMessages(String threadId, DataMode mode) throws KunaiException {
        try {
            switch (mode.ordinal()) {
                case 0:
                    // Unlike mode 1, the local count needs no network call; it counts follow rows
                    // already stored for the thread.
                    SQLiteDatabase db = messageDb.acquire();
                    FollowDao followDao = null;
                    try {
                        followDao = new FollowDao(db);
                        return followDao.countByMessageId(threadId);
                    } catch (SQLException exception) {
                        KunaiException e = new KunaiException(exception);
                        e.setCode("cbmb_database_00001");
                        e.setDetail(exception.getMessage());
                        throw e;
                    } finally {
                        messageDb.release();
                    }
                case 1:
                    List<String> ids = new ArrayList<>();
                    ids.add(threadId);

                    MessageApiService apiService = new MessageApiService(context);
                    // This server call only counts; its result is not written to the local
                    // database.
                    List<MessageDetailData> result = apiService.getThreadsById(ids);

                    if (!KunaiCommonUtil.isCollectionEmpty(result)) {
                        if (!KunaiCommonUtil.isCollectionEmpty(result.get(0).getFollowIds())) {
                            // Only the size of the first result's id list is used; for example,
                            // follow ids [a, b, c] give 3.
                            return result.get(0).getFollowIds().size();
                        }
                    }
                    break;
            }
            return 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Looks up a folder id by its numeric type in FolderDao. getUnread and getMessages call the
     * same lookup with type 1.
     */
    public String getFolderIdByType(int type) throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            final String folderName;
            try {
                FolderDao folderDao = new FolderDao(db);
                // The DAO's result is returned as it is, so a type with no folder gives whatever
                // findIdByType returns for it.
                folderName = folderDao.findIdByType(type);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
            return folderName;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends a MessageSearchThreads request built from the SearchBean and post-processes the parsed
     * threads. It removes duplicate threads, loads follows for threads that have any, and fills in
     * each addressee's primary group from the local database. If parsing gives an empty result, it
     * is returned without changes.
     */
    public List search(SearchBean bean) throws KunaiException {
        try {
            BaseService apiService = new MessageApiService(context);
            XmlElement parameters = new XmlElement("parameters");
            // Each string attribute is added only when h.e is false for the bean value, so those
            // attributes can be absent from the request.
            if (!h.e(bean.getAuthor())) {
                parameters.addAttribute("start", bean.getAuthor());
            }
            if (!h.e(bean.getDateTo())) {
                parameters.addAttribute("end", bean.getDateTo());
            }
            if (!h.e(bean.getDateFrom())) {
                parameters.addAttribute("folder_id", bean.getDateFrom());
            }
            if (!h.e(bean.getKeyword())) {
                parameters.addAttribute("text", bean.getKeyword());
            }

            // Each boolean attribute is always sent, as either "true" or "false", so the request
            // states every flag explicitly.
            if (bean.isHasAttach()) {
                parameters.addAttribute("search_sub_folders", "true");
            } else {
                parameters.addAttribute("search_sub_folders", "false");
            }
            if (bean.isUnreadOnly()) {
                parameters.addAttribute("title_search", "true");
            } else {
                parameters.addAttribute("title_search", "false");
            }
            if (bean.isFlagged()) {
                parameters.addAttribute("body_search", "true");
            } else {
                parameters.addAttribute("body_search", "false");
            }
            if (bean.isReplied()) {
                parameters.addAttribute("from_search", "true");
            } else {
                parameters.addAttribute("from_search", "false");
            }
            if (bean.isForwarded()) {
                parameters.addAttribute("addressee_search", "true");
            } else {
                parameters.addAttribute("addressee_search", "false");
            }
            if (bean.isStarred()) {
                parameters.addAttribute("follow_search", "true");
            } else {
                parameters.addAttribute("follow_search", "false");
            }

            XmlElement request = new XmlElement("MessageSearchThreads");
            request.addChild(parameters);
            apiService.setAction("MessageSearchThreads");

            //解析
            XmlElement response = apiService.executeRequest(request, 0);
            response = h.b(response);

            MessageResponseParser parser = new MessageResponseParser();
            // parseThreads turns the response into MessageDetailData objects, which may contain
            // the same thread more than once.
            List<MessageDetailData> details = parser.parseThreads(response);

            if (!KunaiCommonUtil.isCollectionEmpty(details)) {
                // A new list is built so that the parsed list is not changed while the loop below
                // runs over it.
                List<MessageDetailData> preDetails = new ArrayList<>();

                // 按消息 ID 去重
                final Set<String> messageIds = new HashSet<>();
                for (MessageDetailData detail : details) {
                    MessageRecord messageRecord = detail.getMessage();
                    // HashSet.add returns false for an id already seen, so only the first thread
                    // with each master id is kept. For ids [A, B, A], the result keeps the first A
                    // and B. Threads without a message record are dropped.
                    if (messageRecord != null && messageIds.add(messageRecord.getMasterId())) {
                        preDetails.add(detail);
                    }
                }

                // Only threads with a non-empty follow id list cost an extra server call, one per
                // thread.
                for (MessageDetailData detail : preDetails) {
                    // Threads whose follow id list is empty keep their parsed follow count and get
                    // no follows loaded.
                    if (!KunaiCommonUtil.isCollectionEmpty(detail.getFollowIds())) {
                        // The follow count is the number of ids. With 35 ids the count becomes 35,
                        // while the call below loads only the first page.
                        int messageCount = detail.getFollowIds().size();
                        String messageId = detail.getMessage().getMasterId();
                        detail.getMessage().setFollowCount(messageCount);
                        // By the (id, offset, length) order that loadMessages also uses, this
                        // loads at most 20 follows starting at offset 0.
                        detail.setFollows(new MessageApiService(context).getFollows(messageId, 0, 20));
                    }
                }

                try {
                    if (!KunaiCommonUtil.isCollectionEmpty(preDetails)) {
                        // A single AddresseeDao spans both databases for every header of every
                        // kept thread, so the group lookups share one acquisition of each handle.
                        AddresseeDao dao = new AddresseeDao(messageDb.acquire(), baseDb.acquire());
                        for (MessageDetailData detail : preDetails) {
                            List<MessageHeader> headers = detail.getAddressees();
                            // 本地数据获取
                            if (!KunaiCommonUtil.isCollectionEmpty(headers)) {
                                for (MessageHeader header : headers) {
                                    // Each addressee's group id and name are replaced with those
                                    // of the primary group stored locally for its master id.
                                    MessageHeader header2 = dao.findPrimaryGroup(header.getMasterId());
                                    header.setGroupId(header2.getGroupId());
                                    header.setGroupName(header2.getGroupName());
                                }
                            }
                        }
                    }
                } catch (SQLException exception) {
                    KunaiException e = new KunaiException(exception);
                    e.setCode("cbmb_database_00001");
                    e.setDetail(exception.getMessage());
                    throw e;
                } finally {
                    baseDb.release();
                    messageDb.release();
                }

                // Because details is replaced here, callers receive the de-duplicated list with
                // follows and groups filled in.
                details = preDetails;
            }
            return details;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Loads one page of follows from the server and marks each attached file with its local
     * download state. A file with no download record keeps the state and path it came with.
     * SQLException is not wrapped here and reaches the caller as it is.
     */
    public List loadMessages(String folderId, int offset, int length) throws KunaiException {
        MessageApiService apiService = new MessageApiService(context);
        // Arguments are folder id, offset, length. The database is opened below only when this
        // page contains something.
        List<MessageSummaryWrapper> feeds = apiService.getFollows(folderId, offset, length);

        if (!KunaiCommonUtil.isCollectionEmpty(feeds)) {
            FileDownloadDao downloadDao = null;

            // Acquired only inside the non-empty branch, so an empty page needs no release.
            SQLiteDatabase db = messageDb.acquire();
            try {
                downloadDao = new FileDownloadDao(db);
                for (MessageSummaryWrapper feed : feeds) {
                    List<ExternalFileItem> attachments = feed.getFiles();
                    if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
                        for (ExternalFileItem attachment : attachments) {
                            // The download record is looked up by the file's display name.
                            Attachment data = downloadDao.getByMasterId(attachment.getDisplayName());
                            if (data != null) {
                                DownloadState state = DownloadState.DEFAULT;
                                // Level 0 maps to DEFAULT, 1 to DOWNLOADING, and any other value,
                                // for example 2, to FINISHED.
                                switch (data.getLevel()) {
                                    case 0:
                                        state = DownloadState.DEFAULT;
                                        break;
                                    case 1:
                                        state = DownloadState.DOWNLOADING;
                                        break;
                                    default:
                                        state = DownloadState.FINISHED;
                                        break;
                                }
                                attachment.setSettings(state);
                                // The record's token is stored as the file path, so the caller
                                // gets the local location together with the state.
                                attachment.setFilePath(data.getToken());
                            }
                        }
                    }
                }
            } finally {
                messageDb.release();
            }
        }
        return feeds;
    }

    /**
     * Asks the server whether the thread has been removed or modified since the version held
     * locally. It returns true only when the server reports one of those two changes for this
     * thread's id. A null message, a null folder object, an id for which h.e is true, or a null
     * message record all give false without any server call.
     */
    public boolean shouldNotify(MessageDetailData message) throws KunaiException {
        if (message == null) {
            return false;
        }

        // The object returned by getFolder supplies the id that is sent as the only folder id in
        // the group.
        final CommentInfo lastComment = message.getFolder();
        if (lastComment == null) {
            return false;
        }
        final String messageId = lastComment.getId();
        if (h.e(messageId)) {
            return false;
        }
        final MessageRecord messageRecord = message.getMessage();
        List<String> messageIds = new ArrayList<>();
        {
            messageIds.add(messageId);
        }
        // group stays null when there is no message record, which skips the server call and leads
        // to the final false.
        MessageGroup group = null;
        if (messageRecord != null) {
            TaggedItem item = new TaggedItem();
            item.setEntryId(messageRecord.getMasterId());
            // The thread is described by its master id and local version, packed as a single
            // TaggedItem.
            item.setEntryKey(messageRecord.getVersion());
            List<TaggedItem> articles = new ArrayList<>();
            {
                articles.add(item);
            }
            if (KunaiCommonUtil.isCollectionEmpty(messageIds)) {
                messageIds = new MessageSyncer(context).getLocalMessages();
            }
            group = new MessageGroup();
            group.setVersions(articles);
            group.setFolderIds(messageIds);
            // The start time is the modifier's date formatted in the given UTC pattern, for
            // example 2020-01-02T03:04:05Z in shape.
            group.setStart(KunaiCommonUtil.formatUtc(messageRecord.getModifier().getDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        }
        if (group != null) {
            MessageApiService apiService = new MessageApiService(context);
            // getThreadVersions returns tagged items whose name is a thread id and whose count
            // holds the change kind checked below.
            List<TaggedItem> items = apiService.getThreadVersions(group);
            if (!KunaiCommonUtil.isCollectionEmpty(items)) {
                String threadId = messageRecord.getMasterId();
                for (TaggedItem item : items) {
                    String articleId = item.getName();
                    // Items for other threads are skipped, so only the entry for this thread can
                    // give true.
                    if (!h.e(articleId) && articleId.equals(threadId)) {
                        // 2: EditAction.REMOVE，已经被删除
                        if (item.getCount() == 2) {
                            return true;
                        }
                        // 1: EditAction.MODIFY，有更新
                        if (item.getCount() == 1) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when the answer is empty, has no entry for this thread, or reports a change kind
        // other than 1 or 2.
        return false;
    }

    /**
     * Returns the MessageTable rows that getNotificationMessages selects for the given time range
     * and message type, read under one acquisition.
     */
    public List loadByTime(long since, long now, int messageType) throws KunaiException {
        try {
            SQLiteDatabase db = messageDb.acquire();
            final List records;
            try {
                MessageTable messageTable = new MessageTable(db);
                // since and now are passed on unchanged; this method does not check their order or
                // units.
                records = messageTable.getNotificationMessages(since, now, messageType);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.setCode("cbmb_database_00001");
                e.setDetail(exception.getMessage());
                throw e;
            } finally {
                messageDb.release();
            }
            return records;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 不声明受检异常，原样重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type parameter is unchecked and erased, so the original throwable object
        // is thrown unchanged. The RuntimeException return type is never produced; it only lets
        // callers write "throw rethrow(t)" so their method ends on every path.
        throw (T) thrown;
    }
}
