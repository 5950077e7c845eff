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
 * Joins remote calls made through MessageApiService with reads and writes on two reference-counted
 * databases, messageDb and baseDb. Every block that opens one of them releases it again in
 * finally, so a failing query never leaves it held. SQLException is wrapped in KunaiException with
 * code "cbmb_database_00001" and the original message, and any other Throwable is passed on
 * unchanged through rethrow.
 */
public class MessageStore extends DbRepository implements Marker {

    private final ReferenceCountedDatabase messageDb;
    private final ReferenceCountedDatabase baseDb;

    public MessageStore(Context context) {
        super(context);
        this.messageDb = DatabaseManager.a(context, AppType.MESSAGE);
        this.baseDb = DatabaseManager.a(context, AppType.BASE);
    }

    /**
     * The caller opens and later releases both databases passed in here.
     */
    private List<MessageHeader> fetchThreads(String threadId, SQLiteDatabase db, SQLiteDatabase baseDb) {
        AddresseeDao addresseeDao = new AddresseeDao(db, baseDb);
        return addresseeDao.c(threadId);
    }

    /**
     * Sends a single thread to the server and syncs the answer back locally under the ids of the
     * thread as it was sent.
     */
    public void saveMessage(MessageDetailData thread) {
        List<MessageDetailData> threads = new ArrayList<>();
        threads.add(thread);

        // 保存消息
        MessageApiService apiService = new MessageApiService(c);
        List<MessageDetailData> unreadMessages = apiService.c(threads);

        // This is the same id fetchIds collects. The archive step is skipped for the placeholder
        // id "dummy".
        String dummyId = thread.i().l();
        if (!h.e(dummyId) && !"dummy".equals(dummyId)) {
            // Only the first entry of the server's answer is read, so the answer must hold at
            // least one entry.
            MessageRecord record = unreadMessages.get(0).i();
            String folderId = AppType.MESSAGE.h();
            MessageRepository messageRepository = new MessageRepository(c, folderId);
            boolean updateArchive = messageRepository.c(dummyId);
            // The stored entry is deleted and written again rather than updated, so it gets a
            // fresh timestamp from System.currentTimeMillis().
            if (updateArchive) {
                // 先删除
                messageRepository.b(folderId, dummyId);
                // 再保存
                Message2 message2 = new Message2();
                message2.a(record.l());
                message2.b(folderId);
                message2.c(record.i());
                message2.a(System.currentTimeMillis());
                messageRepository.a(message2);
            }
        }

        // The ids come from the threads as sent, not from the answer, so the syncer still gets
        // every id even when the answer is missing some of them.
        List<String> affectQueue = fetchIds(threads);
        MessageSyncer syncer = new MessageSyncer(c);
        syncer.a(affectQueue, unreadMessages);
    }

    /**
     * The local table is changed only after the server call returns; if the request throws, local
     * data stays as it was.
     */
    public void confirm(String threadId) {
        try {
            // 请求
            BaseService apiService = new MessageApiService(c);

            List<String> threads = new ArrayList<>();
            threads.add(threadId);
            XmlElement parameters = new MessageParamsBuilder().b(threads, "thread_id");

            XmlElement request = new XmlElement("MessageConfirmThreads");
            request.a(parameters);
            apiService.b("MessageConfirmThreads");

            XmlElement response = apiService.a(request, 0);
            h.a(response);

            MessageTable msgTable = null;
            SQLiteDatabase db = messageDb.b();
            try {
                msgTable = new MessageTable(db);
                msgTable.c(threadId);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Unlike the other syncer calls, this one passes only the ids and null in place of a data
     * list.
     */
    public void delete(String threadId) {
        // 远端删除
        List<String> threads = new ArrayList<>();
        threads.add(threadId);

        MessageApiService apiService = new MessageApiService(c);
        apiService.g(threads);

        // 删除成功，再清理本地数据
        MessageSyncer syncer = new MessageSyncer(c);
        // Reached only when the remote call returned without throwing.
        syncer.a(threads, null);
    }

    public MessageDetailData getThread(String threadId) {
        try {
            MessageDetailData messageData = new MessageDetailData();

            SQLiteDatabase db = messageDb.b();
            try {
                // baseDb is opened as an argument to this call; both handles are released in
                // finally.
                List<MessageHeader> headers = fetchThreads(threadId, db, baseDb.b());
                messageData.a(headers);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
                baseDb.a();
            }
            return messageData;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public MessageDetailData getThreadWithDetail(String threadId) {
        try {
            MessageDetailData messageData = new MessageDetailData();

            SQLiteDatabase db = messageDb.b();
            try {
                List<MessageHeader> headers = fetchThreads(threadId, db, baseDb.b());
                messageData.a(headers);

                MessageTable msgTable = new MessageTable(db);

                MessageRecord record = msgTable.d(threadId);
                messageData.a(record);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
                baseDb.a();
            }
            return messageData;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public MessageDetailData getThreadFull(String threadId) {
        try {
            FollowDao followDao = null;
            MessageFileTable messageFileTable = null;

            SQLiteDatabase db = messageDb.b();

            MessageDetailData messageData = new MessageDetailData();
            try {
                MessageTable msgTable = new MessageTable(db);

                MessageRecord record = msgTable.d(threadId);
                messageData.a(record);

                followDao = new FollowDao(db);
                // Reads the first three comments, offset 0 and length 3, in the same argument
                // order loadList uses.
                List<MessageSummaryWrapper> comments = followDao.a(threadId, false, 0, 3);
                messageData.b(comments);

                messageFileTable = new MessageFileTable(db);
                List attachments = messageFileTable.c(threadId);
                messageData.d(attachments);

                // This local hides the field only inside this try; the release in finally works on
                // the field.
                final SQLiteDatabase baseDb = this.baseDb.b();
                List<MessageHeader> headers = fetchThreads(threadId, db, baseDb);
                messageData.a(headers);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
                baseDb.a();
            }
            return messageData;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns null, not an empty list, whenever h.e(folderId) holds, so callers must handle null.
     */
    public List getUnread(String folderId) {
        try {
            SQLiteDatabase db = messageDb.b();
            final List messages;
            try {
                if (h.e(folderId)) {
                    // 1: FolderKind.RECEIVED
                    new FolderDao(db).a(1);
                }

                if (!h.e(folderId)) {
                    MessageTable table = new MessageTable(db);
                    messages = table.e(folderId);
                } else {
                    messages = null;
                }
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
            return messages;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns null, not an empty list, whenever h.e(folderId) holds, so callers must handle null.
     */
    public List getMessages(String folderId) {
        try {
            SQLiteDatabase db = messageDb.b();
            final List messages;
            try {
                if (h.e(folderId)) {
                    // 1: FolderKind.RECEIVED
                    new FolderDao(db).a(1);
                }

                if (!h.e(folderId)) {
                    FolderDao folderDao = new FolderDao(db);
                    messages = folderDao.c(folderId);
                } else {
                    messages = null;
                }
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
            return messages;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public boolean hasMessage(String messageId) {
        try {
            SQLiteDatabase db = messageDb.b();
            final boolean hasMessage;
            try {
                FolderDao folderDao = new FolderDao(db);
                hasMessage = folderDao.d(messageId);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
            return hasMessage;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Picks the branch by DataMode ordinal: 0 reads comments locally, 1 fetches from the server,
     * and any other ordinal returns null. Reordering the DataMode constants changes which branch
     * runs. This method takes length before offset, but both callees take offset first; for
     * example length 20 and offset 40 reads 20 items starting at 40.
     */
    public List loadList(String folderId, boolean useCommentService, boolean ascending, DataMode mode, int length, int offset) {
        try {
            switch (mode.ordinal()) {
                case 0:
                    SQLiteDatabase db = messageDb.b();
                    FollowDao followDao = null;
                    try {
                        followDao = new FollowDao(db);
                        // The return happens inside try, so the finally release still runs before
                        // the value leaves.
                        return followDao.a(folderId, useCommentService, offset, length);
                    } catch (SQLException exception) {
                        KunaiException e = new KunaiException(exception);
                        e.d("cbmb_database_00001");
                        e.e(exception.getMessage());
                        throw e;
                    } finally {
                        messageDb.a();
                    }
                case 1:
                    return loadMessages(folderId, offset, length);
            }
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void insertThread(MessageDetailData thread) {
        List<MessageDetailData> threads = new ArrayList<>();
        threads.add(thread);

        MessageApiService apiService = new MessageApiService(c);
        List<MessageDetailData> read = apiService.h(threads);

        List<String> affectQueue = fetchIds(threads);
        MessageSyncer syncer = new MessageSyncer(c);
        syncer.a(affectQueue, read);
    }

    public void clearDatabase() {
        RecordSyncRepository recordDao = new RecordSyncRepository(c, AppType.MESSAGE);
        recordDao.d();
    }


    public void setListener(MessageSummaryWrapper feedWrapper) {
        List<MessageSummaryWrapper> addList = new ArrayList<>();
        addList.add(feedWrapper);

        BaseService apiService = new MessageApiService(c);
        XmlElement parameters = new MessageParamsBuilder().a(addList);

        XmlElement request = new XmlElement("MessageAddFollows");
        request.a(parameters);
        apiService.b("MessageAddFollows");

        XmlElement response = apiService.a(request);
        response = h.b(response);

        List<MessageDetailData> messageFeeds = new MessageResponseParser().a(response);

        List<String> messageIds = new ArrayList<>();
        if (!KunaiCommonUtil.a(addList)) {
            for (MessageSummaryWrapper wrapper : addList) {
                messageIds.add(wrapper.a().d());
            }
        }

        MessageSyncer syncer = new MessageSyncer(c);
        syncer.a(messageIds, messageFeeds);
    }

    public List getAllMessages() {
        try {
            SQLiteDatabase db = messageDb.b();
            final List messages;
            try {
                FolderDao folderDao = new FolderDao(db);
                messages = folderDao.d();
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
            return messages;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Clears each table in its own call with no transaction around them. If one throws, the tables
     * cleared before it stay cleared and the rest are left as they were.
     */
    public void resetAll() {
        try {
            SQLiteDatabase db = messageDb.b();
            try {
                new AddresseeDao(db).b();
                new FileDownloadDao(db).b();
                new FolderDao(db).b();
                new FolderRelationDao(db).b();
                new FollowDao(db).b();
                new FollowFileTable(db).b();
                new MessageTable(db).b();
                new MessageFileTable(db).b();
                new MessageFolderRelationDao(db).b();
                new MessageProfileDao(db).b();
                new FavoriteDao(db).b();
                new PendingDao(db).b();
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void updateThread(MessageDetailData thread) {
        List<MessageDetailData> threads = new ArrayList<>();
        threads.add(thread);

        // 更新消息
        MessageApiService apiService = new MessageApiService(c);
        List<MessageDetailData> updated = apiService.e(threads);

        List<String> affectQueue = fetchIds(threads);
        MessageSyncer syncer = new MessageSyncer(c);
        syncer.a(affectQueue, updated);
    }

    public boolean hasPending() {
        try {
            SQLiteDatabase db = messageDb.b();
            MessageProfileDao profileDao = null;
            try {
                profileDao = new MessageProfileDao(db);
                return profileDao.d();
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Order matters: the follow is removed on the server first, then locally, then the thread is
     * marked and fetched again from the server so the syncer stores the server's current copy. If
     * the server call throws, nothing local changes.
     */
    public void removeMessage(String threadId, String followId) {
        try {
            List<String> followIds = new ArrayList<>();
            followIds.add(followId);

            MessageApiService apiSrv = new MessageApiService(c);
            apiSrv.f(followIds);

            if (!KunaiCommonUtil.a(followIds)) {

                final SQLiteDatabase db = messageDb.b();

                try {
                    BaseDao followDao = new FollowDao(db);
                    FollowFileTable fileTable = new FollowFileTable(db);

                    // begin transaction
                    db.beginTransaction();

                    followDao.e(followIds);
                    fileTable.f(followIds);

                    db.setTransactionSuccessful();
                } catch (SQLException exception) {
                    KunaiException e = new KunaiException(exception);
                    e.d("cbmb_database_00001");
                    e.e(exception.getMessage());
                    throw e;
                } finally {
                    KunaiCommonUtil.a(db);

                    messageDb.a();
                }
            }

            MessageTable msgTable;
            try {
                // The database is opened a second time here because the earlier block already
                // released it.
                msgTable = new MessageTable(messageDb.b());
                msgTable.a(threadId, 1);
            } catch (Exception exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }

            MessageApiService apiService = new MessageApiService(c);
            List<String> threads2 = new ArrayList<>();
            threads2.add(threadId);
            List<MessageDetailData> result = apiService.d(threads2);

            MessageSyncer syncer = new MessageSyncer(c);
            syncer.a(threads2, result);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Yields one id per thread in the input order, keeps duplicates, and returns an empty list for
     * empty input.
     */
    private List<String> fetchIds(List<MessageDetailData> threads) {
        List<String> ids = new ArrayList<>();
        if (!KunaiCommonUtil.a(threads)) {
            for (MessageDetailData thread : threads) {
                ids.add(thread.i().l());
            }
        }
        return ids;
    }

    public void markRead(String messageId, boolean read) {
        try {
            FolderDao folderDao = null;

            SQLiteDatabase db = messageDb.b();
            try {
                folderDao = new FolderDao(db);
                folderDao.a(messageId, read);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Mode 0 counts locally. Mode 1 asks the server and counts the d() list of the first result.
     * Every other case, including an empty answer, returns 0.
     */
    public int countMessages(String threadId, DataMode mode) {
        try {
            switch (mode.ordinal()) {
                case 0:
                    SQLiteDatabase db = messageDb.b();
                    FollowDao followDao = null;
                    try {
                        followDao = new FollowDao(db);
                        return followDao.c(threadId);
                    } catch (SQLException exception) {
                        KunaiException e = new KunaiException(exception);
                        e.d("cbmb_database_00001");
                        e.e(exception.getMessage());
                        throw e;
                    } finally {
                        messageDb.a();
                    }
                case 1:
                    List<String> ids = new ArrayList<>();
                    ids.add(threadId);

                    MessageApiService apiService = new MessageApiService(c);
                    List<MessageDetailData> result = apiService.d(ids);

                    if (!KunaiCommonUtil.a(result)) {
                        if (!KunaiCommonUtil.a(result.get(0).d())) {
                            return result.get(0).d().size();
                        }
                    }
                    break;
            }
            return 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public String getFolderName(int type) {
        try {
            SQLiteDatabase db = messageDb.b();
            final String folderName;
            try {
                FolderDao folderDao = new FolderDao(db);
                folderName = folderDao.a(type);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
            return folderName;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public List search(SearchBean bean) {
        try {
            BaseService apiService = new MessageApiService(c);
            XmlElement parameters = new XmlElement("parameters");
            // Text filters are sent only when set, while all six boolean flags below are always
            // sent as "true" or "false".
            if (!h.e(bean.d())) {
                parameters.a("start", bean.d());
            }
            if (!h.e(bean.a())) {
                parameters.a("end", bean.a());
            }
            if (!h.e(bean.b())) {
                parameters.a("folder_id", bean.b());
            }
            if (!h.e(bean.c())) {
                parameters.a("text", bean.c());
            }

            if (bean.i()) {
                parameters.a("search_sub_folders", "true");
            } else {
                parameters.a("search_sub_folders", "false");
            }
            if (bean.j()) {
                parameters.a("title_search", "true");
            } else {
                parameters.a("title_search", "false");
            }
            if (bean.f()) {
                parameters.a("body_search", "true");
            } else {
                parameters.a("body_search", "false");
            }
            if (bean.h()) {
                parameters.a("from_search", "true");
            } else {
                parameters.a("from_search", "false");
            }
            if (bean.e()) {
                parameters.a("addressee_search", "true");
            } else {
                parameters.a("addressee_search", "false");
            }
            if (bean.g()) {
                parameters.a("follow_search", "true");
            } else {
                parameters.a("follow_search", "false");
            }

            XmlElement request = new XmlElement("MessageSearchThreads");
            request.a(parameters);
            apiService.b("MessageSearchThreads");

            //解析
            XmlElement response = apiService.a(request, 0);
            response = h.b(response);

            MessageResponseParser parser = new MessageResponseParser();
            List<MessageDetailData> details = parser.a(response);

            if (!KunaiCommonUtil.a(details)) {
                List<MessageDetailData> preDetails = new ArrayList<>();

                // 按消息 ID 去重
                final Set<String> messageIds = new HashSet<>();
                for (MessageDetailData detail : details) {
                    MessageRecord messageRecord = detail.i();
                    if (messageRecord != null && messageIds.add(messageRecord.l())) {
                        preDetails.add(detail);
                    }
                }

                // Only threads with a non-empty d() list cost an extra server call, one per
                // thread.
                for (MessageDetailData detail : preDetails) {
                    if (!KunaiCommonUtil.a(detail.d())) {
                        int messageCount = detail.d().size();
                        String messageId = detail.i().l();
                        // The count is taken before the list is replaced, so it keeps the full
                        // size. A thread with 35 entries stores 35, while its list becomes at most
                        // the 20 returned for offset 0.
                        detail.i().a(messageCount);
                        detail.b(new MessageApiService(c).a(messageId, 0, 20));
                    }
                }

                try {
                    if (!KunaiCommonUtil.a(preDetails)) {
                        // Both databases are opened together for the header lookups and released
                        // together in finally.
                        AddresseeDao dao = new AddresseeDao(messageDb.b(), baseDb.b());
                        for (MessageDetailData detail : preDetails) {
                            List<MessageHeader> headers = detail.b();
                            // 本地数据获取
                            if (!KunaiCommonUtil.a(headers)) {
                                for (MessageHeader header : headers) {
                                    MessageHeader header2 = dao.d(header.l());
                                    header.a(header2.a());
                                    header.b(header2.b());
                                }
                            }
                        }
                    }
                } catch (SQLException exception) {
                    KunaiException e = new KunaiException(exception);
                    e.d("cbmb_database_00001");
                    e.e(exception.getMessage());
                    throw e;
                } finally {
                    baseDb.a();
                    messageDb.a();
                }

                // Only the deduplicated list is returned; when the parsed list had nothing, it is
                // returned as parsed.
                details = preDetails;
            }
            return details;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The list comes from the server; the local download table only adds the state and value of
     * each attachment it already knows about.
     */
    public List loadMessages(String folderId, int offset, int length) {
        MessageApiService apiService = new MessageApiService(c);
        List<MessageSummaryWrapper> feeds = apiService.a(folderId, offset, length);

        if (!KunaiCommonUtil.a(feeds)) {
            FileDownloadDao downloadDao = null;

            SQLiteDatabase db = messageDb.b();
            try {
                downloadDao = new FileDownloadDao(db);
                for (MessageSummaryWrapper feed : feeds) {
                    List<ExternalFileItem> attachments = feed.b();
                    if (!KunaiCommonUtil.a(attachments)) {
                        for (ExternalFileItem attachment : attachments) {
                            // Attachments with no local row keep the state the server gave them.
                            Attachment data = downloadDao.d(attachment.l());
                            if (data != null) {
                                DownloadState state = DownloadState.DEFAULT;
                                // A stored 0 maps to DEFAULT, 1 to DOWNLOADING, and every other
                                // value to FINISHED.
                                switch (data.h()) {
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
                                attachment.a(state);
                                attachment.a(data.b());
                            }
                        }
                    }
                }
            } finally {
                messageDb.a();
            }
        }
        return feeds;
    }

    /**
     * Returns false for a null message, for a missing last comment, and when the comment's id
     * fails the check below. Otherwise it returns true only when the server reports the thread
     * itself with action 2 or 1.
     */
    public boolean shouldNotify(MessageDetailData message) {
        if (message == null) {
            return false;
        }

        final CommentInfo lastComment = message.a();
        if (lastComment == null) {
            return false;
        }
        final String messageId = lastComment.l();
        if (h.e(messageId)) {
            return false;
        }
        final MessageRecord messageRecord = message.i();
        List<String> messageIds = new ArrayList<>();
        {
            messageIds.add(messageId);
        }
        MessageGroup group = null;
        if (messageRecord != null) {
            TaggedItem item = new TaggedItem();
            item.a(messageRecord.l());
            item.b(messageRecord.e());
            List<TaggedItem> articles = new ArrayList<>();
            {
                articles.add(item);
            }
            if (KunaiCommonUtil.a(messageIds)) {
                messageIds = new MessageSyncer(c).d();
            }
            group = new MessageGroup();
            group.b(articles);
            group.a(messageIds);
            // The 'Z' is quoted, so it is written as a literal letter, not as a zone offset.
            group.a(KunaiCommonUtil.b(messageRecord.b().a(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        }
        if (group != null) {
            MessageApiService apiService = new MessageApiService(c);
            List<TaggedItem> items = apiService.a(group);
            if (!KunaiCommonUtil.a(items)) {
                // messageRecord is non-null here, because group is only built when it is present.
                String threadId = messageRecord.l();
                for (TaggedItem item : items) {
                    String articleId = item.a();
                    // Items about any other article are ignored.
                    if (!h.e(articleId) && articleId.equals(threadId)) {
                        // 2: EditAction.REMOVE，已经被删除
                        if (item.b() == 2) {
                            return true;
                        }
                        // 1: EditAction.MODIFY，有更新
                        if (item.b() == 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public List loadByTime(long since, long now, int messageType) {
        try {
            SQLiteDatabase db = messageDb.b();
            final List records;
            try {
                MessageTable messageTable = new MessageTable(db);
                records = messageTable.a(since, now, messageType);
            } catch (SQLException exception) {
                KunaiException e = new KunaiException(exception);
                e.d("cbmb_database_00001");
                e.e(exception.getMessage());
                throw e;
            } finally {
                messageDb.a();
            }
            return records;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 不声明受检异常，原样重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is to an erased type parameter, so it never fails at run time and the original
        // Throwable, checked or not, leaves unwrapped. The RuntimeException return type only lets
        // callers write "throw rethrow(...)", so the compiler treats that branch as ending the
        // method.
        throw (T) thrown;
    }
}
