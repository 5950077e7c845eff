/*
 * Synchronizes the message app's local SQLite store with the server: folders first, then threads
 * with their follows, then folder-message relations, plus optional notification and profile
 * refreshes. applySettings is the entry point that chooses which steps run and in what order. Each
 * step acquires the shared reference-counted database from dbManager, writes inside a transaction,
 * and releases the database in finally. Every SQLException caught here becomes a KunaiException
 * coded cbmb_database_00001, and SneakyThrows lets it escape methods that don't declare it.
 * formatLabel applies single transfer tasks through MessageStore rather than the server.
 */
package com.cybozu.kunailite.message.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.database.FavoriteDao;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.message.api.service.MessageApiService;
import com.cybozu.kunailite.message.request.MessageParamsBuilder;
import com.cybozu.kunailite.message.request.MessageResponseParser;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageDetailWrapper;
import com.cybozu.kunailite.message.bean.MessageGroup;
import com.cybozu.kunailite.message.bean.MessageHeader;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;
import com.cybozu.kunailite.message.database.AddresseeDao;
import com.cybozu.kunailite.message.database.FolderDao;
import com.cybozu.kunailite.message.database.FolderRelationDao;
import com.cybozu.kunailite.message.database.FollowDao;
import com.cybozu.kunailite.message.database.FollowFileTable;
import com.cybozu.kunailite.message.database.MessageFileTable;
import com.cybozu.kunailite.message.database.MessageFolderRelationDao;
import com.cybozu.kunailite.message.database.MessageProfileDao;
import com.cybozu.kunailite.message.database.MessageTable;
import com.cybozu.kunailite.message.type.FolderKind;
import helper.ApiParameterWriter;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class MessageSyncer extends DbRepository implements NotifySettings {
    /**
     * Shared database for AppType.MESSAGE; each acquire in this class is matched by a release in a
     * finally block, so an early throw cannot leak a reference.
     */
    private final ReferenceCountedDatabase dbManager;
    /**
     * Handles the local-only work: formatLabel's task cases, and the reset and clear paths of
     * applySettings.
     */
    private final MessageStore messageStore;

    public MessageSyncer(Context context) {
        super(context);
        dbManager = DatabaseManager.getInstance(context, AppType.MESSAGE);
        messageStore = new MessageStore(context);
    }

    @Override
    public boolean isEnabled() {
        // Always true, so this class never reports itself as disabled.
        return true;
    }

    // 指定IDのフォルダをサーバから取得
    private List fetchFolders(List<String> ids) {
        BaseService http = new MessageApiService(context);

        List<MessageDetailWrapper> result = null;
        if (!KunaiCommonUtil.isCollectionEmpty(ids)) {
            result = new ArrayList<>();
            final int max = 100;
            for (int i = 0; i < ids.size(); i += max) {

                List<String> targets = KunaiCommonUtil.copyRange(ids, i, max);

                XmlElement param = new MessageParamsBuilder().toParameters(targets, "folder_id");

                XmlElement req = new XmlElement("MessageGetFoldersById");
                req.addChild(param);

                http.setAction("MessageGetFoldersById");
                XmlElement root = h.b(http.executeRequest(req, 0));

                List<MessageDetailWrapper> folders = new ArrayList<>();
                // A response with no child elements adds nothing for this chunk; the next chunk
                // still runs.
                if (!KunaiCommonUtil.isCollectionEmpty(root.getChildren())) {
                    for (XmlElement fNode : (List<XmlElement>) root.getChildren()) {
                        if (fNode.getName().equals("folder")) {
                            if (!KunaiCommonUtil.isCollectionEmpty(fNode.getAttributes())) {
                                MessageDetailWrapper folderData = new MessageDetailWrapper();

                                // ここからがフォルダアトリビュート解析
                                CommentInfo folderInfo = new CommentInfo();
                                // The value holds the parent folder id; after the loop the name is
                                // set to this folder's own id, giving a child-to-parent pair.
                                NameValue parent = new NameValue();

                                boolean skip = false;
                                for (XmlAttribute fAttr : (List<XmlAttribute>) fNode.getAttributes()) {
                                    String an = fAttr.getName();
                                    String av = fAttr.getValue();

                                    if (an.equals("id")) {
                                        folderInfo.setId(av);
                                    } else if (an.equals("version")) {
                                        folderInfo.setVersion(av);
                                    } else if (an.equals("name")) {
                                        folderInfo.setName(av);
                                    } else if (an.equals("description")) {
                                        folderInfo.setDescription(av);
                                    } else if (an.equals("order")) {
                                        // A non-numeric order makes parseInt throw
                                        // NumberFormatException, which aborts the whole fetch, not
                                        // just this folder.
                                        folderInfo.setOrder(Integer.parseInt(av));
                                    } else if (an.equals("folder_type")) {
                                        // TRASHフォルダーはすぐにスキップ
                                        if (FolderKind.TRASH.toString().toLowerCase().equals(av.toLowerCase())) {
                                            skip = true;
                                            break;
                                        }
                                        // The stored type is the enum ordinal, so reordering
                                        // FolderKind changes the meaning of stored values. An
                                        // unknown folder_type leaves type and sync flag unset.
                                        for (FolderKind kind : FolderKind.values()) {
                                            if (kind.name().toLowerCase().equals(av.toLowerCase())) {
                                                folderInfo.setType(kind.ordinal());
                                                //　ユーザーフォルダ・ルート以外は選択可
                                                boolean isSelectable = folderInfo.getType() != FolderKind.USER_FOLDER.ordinal()
                                                        && folderInfo.getType() != FolderKind.ROOT.ordinal();
                                                folderInfo.setSyncEnabled(isSelectable);
                                                break;
                                            }
                                        }
                                    } else if (an.equals("parent_folder_id")) {
                                        parent.setValue(av);
                                    }
                                }

                                // A skipped folder contributes neither a parent relation nor
                                // threads.
                                if (skip) {
                                    continue;
                                }

                                folderData.setInfo(folderInfo);

                                // 親フォルダIDがあれば親子関連を設定
                                if (!h.e(parent.getValue())) {
                                    // The id is read after the attribute loop, so the order of the
                                    // id and parent_folder_id attributes does not matter.
                                    parent.setName(folderInfo.getId());
                                    folderData.setParent(parent);
                                }

                                // フォルダのスレッドも取得
                                String folderId = folderInfo.getId();

                                List<NameValue> thrs = null;
                                if (!KunaiCommonUtil.isCollectionEmpty(fNode.getChildren())) {
                                    thrs = new ArrayList<>();
                                    for (XmlElement fc : (List<XmlElement>) fNode.getChildren()) {
                                        if (fc.getName().equals("thread")) {
                                            // Each thread becomes name = thread id, value = folder
                                            // id. A thread element with attributes but no id
                                            // attribute is still added, with empty fields. One
                                            // with no attributes is skipped.
                                            NameValue thr = new NameValue();
                                            if (!KunaiCommonUtil.isCollectionEmpty(fc.getAttributes())) {
                                                for (XmlAttribute fcAttr : (List<XmlAttribute>) fc.getAttributes()) {
                                                    String nn = fcAttr.getName();
                                                    String nv = fcAttr.getValue();

                                                    if (nn.equals("id")) {
                                                        thr.setName(nv);
                                                        thr.setValue(folderId);
                                                        // Only the first id attribute counts.
                                                        break;
                                                    }
                                                }
                                                thrs.add(thr);
                                            }
                                        }
                                    }
                                }

                                // スレッドがあるフォルダのみthrsを設定
                                if (!KunaiCommonUtil.isCollectionEmpty(thrs)) {
                                    folderData.setNameValues(thrs);
                                }

                                folders.add(folderData);
                            }
                        }
                    }
                }

                if (!KunaiCommonUtil.isCollectionEmpty(folders)) {
                    result.addAll(folders);
                }
            }
        }
        // Callers must handle null: syncFolders checks for it, while syncFolderMessageRelations
        // passes it on.
        return result;
    }

    @SneakyThrows
    public void syncNotification(boolean init) {
        dispatchNotification(R.string.sync_common_notification, -1, 0);

        // 実同期処理
        RecordSyncRepository repo = new RecordSyncRepository(context, dbManager);

        // The setting must be a numeric string; if it is missing or not a number, parseInt throws
        // NumberFormatException.
        int period = Integer.parseInt((String) SettingsCache.settings
            .get("syncMessagePeriod"));

        String appPrefix = AppType.MESSAGE.getPrefix();
        // When isApiAtLeast130 is true, the parameter comes from a LocalDataSync query over the
        // message ids; otherwise it is just the app prefix.
        String params = LaunchHelper.isApiAtLeast130(context)
            ? new LocalDataSync(context).queryItems(AppTypeMatcher.getMessageIds()) : appPrefix;

        repo.synchronize(params, period);

        // The cleanup runs only after synchronize returns, so a failed record sync skips it.
        if (init) {
            SQLiteDatabase db = dbManager.acquire();
            try {
                MessageTable msgTable = new MessageTable(db);
                msgTable.deleteOrphanNotifications();
            } catch (SQLException ex) {
                KunaiException kunaiException = new KunaiException(ex);
                kunaiException.setCode("cbmb_database_00001");
                kunaiException.setDetail(ex.getMessage());
                throw kunaiException;
            } finally {
                dbManager.release();
            }
        }
        dispatchNotification(R.string.sync_common_notification, -1, 30);
    }

    /**
     * Called only from saveToDatabase, and only for messages whose needsSync is true.
     */
    private void applyReadState(MessageRecord thread, List<MessageHeader> headers) {
        if (!KunaiCommonUtil.isCollectionEmpty(headers)) {
            final String user = (String) SettingsCache.settings.get("userId");

            for (MessageHeader header : headers) {
                // Only the current user's first addressee entry decides the read flag, taken from
                // its confirmed state; if none match, the record keeps its existing flag. userId
                // must be present in the settings, or the equals call throws NullPointerException.
                if (user.equals(header.getMasterId())) {
                    thread.setRead(header.isConfirmed());
                    return;
                }
            }
        }
    }

    @SneakyThrows
    private void syncFolders() {
        SQLiteDatabase db = dbManager.acquire();
        List<TaggedItem> info;
        try {
            FolderDao tbl = new FolderDao(db);
            info = tbl.findIdsAndVersions();
        } catch (SQLException ex) {
            KunaiException kunaiException = new KunaiException(ex);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(ex.getMessage());
            throw kunaiException;
        } finally {
            dbManager.release();
        }
        // Dispatched after the local read, so a database error there reports no progress.
        dispatchNotification(R.string.sync_message_folder, -1, 0);

        // Written into the entry key of every local item; the request below reads only name and
        // description, not the entry key.
        final String ZERO_VERSION = "0";
        if (!KunaiCommonUtil.isCollectionEmpty(info)) {
            for (TaggedItem ni : info) {
                ni.setEntryKey(ZERO_VERSION);
            }
        }

        BaseService http = new MessageApiService(context);

        XmlElement param = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(info)) {
            for (TaggedItem ni : info) {
                XmlElement item = new XmlElement("folder_item");
                item.addAttribute("id", ni.getName());
                item.addAttribute("version", h.a((Object) ni.getDescription()));
                param.addChild(item);
            }
        }

        XmlElement req = new XmlElement("MessageGetFolderVersions");
        req.addChild(param);

        http.setAction("MessageGetFolderVersions");
        // The request is sent even with no local folders, in which case the parameters element is
        // empty.
        XmlElement root = h.b(http.executeRequest(req, 0));

        MessageResponseParser parser = new MessageResponseParser();
        List items = parser.parseVersions(root, "folder_item");

        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            List<String> added = new ArrayList<>();
            List<String> removed = new ArrayList<>();
            List<String> changed = new ArrayList<>();
            List<String> folderIds = new ArrayList<>();

            // The lists are filled by argument position; here the order is added, removed,
            // changed.
            KunaiCommonUtil.sortByOperation(items, added, removed, changed);
            // Only added and changed folders need full data; removed ones are deleted by id alone.
            folderIds.addAll(added);
            folderIds.addAll(changed);

            List<MessageDetailWrapper> fetched =
                    fetchFolders(folderIds);

            List<MessageDetailWrapper> addedFolders = new ArrayList<>();
            List<MessageDetailWrapper> changedFolders = new ArrayList<>();

            // 削除のみの場合は取得対象がなくnullになる
            if (fetched != null) {
                for (MessageDetailWrapper wrapper : fetched) {
                    if (added.contains(wrapper.getInfo().getId())) {
                        addedFolders.add(wrapper);
                    }
                    // A changed folder that is now TRASH is missing from the fetched data and is
                    // not updated. The update step still deletes its parent links.
                    if (changed.contains(wrapper.getInfo().getId())) {
                        changedFolders.add(wrapper);
                    }
                }
            }
            // 削除と追加
            {
                // Relations are deleted where a removed folder is either parent or child, so no
                // relation row points at a deleted folder.
                db = dbManager.acquire();
                try {
                    BaseDao folderTable = new FolderDao(db);
                    FolderRelationDao relaTable = new FolderRelationDao(db);

                    db.beginTransaction();

                    if (!KunaiCommonUtil.isCollectionEmpty(removed)) {
                        folderTable.deleteByMasterIds2(removed);
                        relaTable.deleteByParentOrChildIds(removed);
                    }

                    if (!KunaiCommonUtil.isCollectionEmpty(addedFolders)) {
                        for (MessageDetailWrapper wrapper : addedFolders) {
                            folderTable.insert(wrapper.getInfo());
                            if (wrapper.getParent() != null) {
                                relaTable.insert(wrapper.getParent());
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    KunaiException kunaiException = new KunaiException(ex);
                    kunaiException.setCode("cbmb_database_00001");
                    kunaiException.setDetail(ex.getMessage());
                    throw kunaiException;
                } finally {
                    KunaiCommonUtil.endTransactionIfActive(db);
                    dbManager.release();
                }
            }
            // 更新
            {
                db = dbManager.acquire();
                try {
                    FolderDao folderTable = new FolderDao(db);
                    FolderRelationDao relaTable = new FolderRelationDao(db);

                    db.beginTransaction();

                    if (!KunaiCommonUtil.isCollectionEmpty(changed)) {
                        // Old parent links of every changed folder are dropped before new ones are
                        // inserted, so a moved folder loses its former parent. A folder with no
                        // parent_folder_id ends up with no link at all.
                        relaTable.deleteByChildIds(changed);
                    }

                    if (!KunaiCommonUtil.isCollectionEmpty(changedFolders)) {
                        for (MessageDetailWrapper wrapper : changedFolders) {
                            folderTable.update(wrapper.getInfo());
                        }
                    }

                    // Runs after every update, inside the same transaction, so a failure rolls
                    // back the folder updates along with the links.
                    if (!KunaiCommonUtil.isCollectionEmpty(changedFolders)) {
                        for (MessageDetailWrapper wrapper : changedFolders) {
                            if (wrapper.getParent() != null) {
                                relaTable.insert(wrapper.getParent());
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    KunaiException kunaiException = new KunaiException(ex);
                    kunaiException.setCode("cbmb_database_00001");
                    kunaiException.setDetail(ex.getMessage());
                    throw kunaiException;
                } finally {
                    KunaiCommonUtil.endTransactionIfActive(db);
                    dbManager.release();
                }
            }
        }

        // The increment is 10, dispatched after both transactions, or straight away when the
        // server returned no items.
        dispatchNotification(R.string.sync_message_folder, -1, 10);
    }

    /**
     * フォルダはネットワークから取出し、DBを更新後のフォルダ・メッセージ関連を修正。<br>
     * ただし、フォルダはDBに存在すること前提。
     */
    @SneakyThrows
    private void syncFolderMessageRelations() {
        dispatchNotification(R.string.sync_message_folder_message_rel, -1, 0);

        // getLocalMessages returns the ids of folders marked for sync. If there are none,
        // fetchFolders returns null and null is handed to deleteRelations.
        List<MessageDetailWrapper> folders = fetchFolders(getLocalMessages());

        SQLiteDatabase db = dbManager.acquire();
        try {
            MessageFolderRelationDao relation = new MessageFolderRelationDao(db);
            // The three deletions share one transaction, so relation rows are never left
            // half-cleaned.
            db.beginTransaction();
            relation.deleteOrphanRelations();
            List favorites = new FavoriteDao(db).getAllItems();
            relation.deleteRelations(folders, favorites);
            relation.deleteDanglingRelations();
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            KunaiException kunaiException = new KunaiException(ex);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(ex.getMessage());
            throw kunaiException;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbManager.release();
        }
        dispatchNotification(R.string.sync_message_folder_message_rel, -1, 20);
    }

    /**
     * Fetches threads by id in chunks of 100 through getThreadsById, then loads their follows. It
     * returns null for null or empty input. Progress for this phase is computed against 10.0 from
     * the count done so far. Only the difference from the last value is dispatched, so the
     * increments add up to the phase total.
     */
    private List fetchMessages(List<String> ids) {
        MessageApiService http = new MessageApiService(context);

        List<MessageDetailData> result = null;
        if (!KunaiCommonUtil.isCollectionEmpty(ids)) {
            final int limit = ids.size();
            int lastProgress = 0;
            result = new ArrayList<>();
            final int max = 100;
            for (int i = 0; i < ids.size(); i += max) {
                // Before each chunk, the remaining count is the total minus the chunk start: with
                // 250 ids, 250, 150, then 50.
                dispatchNotification(R.string.sync_message_message, limit - i, 0);

                List<String> targets = KunaiCommonUtil.copyRange(ids, i, max);
                List<MessageDetailData> messages =
                        http.getThreadsById(targets);

                if (!KunaiCommonUtil.isCollectionEmpty(messages)) {
                    result.addAll(messages);
                }

                // サーバーから指定されたIDに対応するデータを数で進捗管理
                int updated = messages.size() + i;
                int currentProgress = h.a(10.0, limit, updated);
                int progressDelta = currentProgress - lastProgress;
                dispatchNotification(R.string.sync_message_message, limit - updated, progressDelta);
                lastProgress = currentProgress;
            }
            // Follows are loaded once, for all threads gathered across the chunks.
            fetchMessageBodies(result);
        } else {
            // With nothing to fetch, this phase reports a single step of 30.
            dispatchNotification(R.string.sync_message_message, -1, 30);
        }
        return result;
    }

    // スレッドごとのフォローを取得する処理
    private void fetchMessageBodies(List<MessageDetailData> threads) {
        if (KunaiCommonUtil.isCollectionEmpty(threads)) {
            dispatchNotification(R.string.sync_message_follow, -1, 20);
            return;
        }

        final int BATCH_SIZE = 60;

        int totalFollows = 0;
        for (MessageDetailData data : threads) {
            if (!KunaiCommonUtil.isCollectionEmpty(data.getFollowIds())) {
                int adjusted =
                        data.getFollowIds().size() > BATCH_SIZE ? BATCH_SIZE : data.getFollowIds().size();
                totalFollows += adjusted;
            }
        }

        if (totalFollows > 0) {
            int updated = 0;
            int lastProgress = 0;
            for (MessageDetailData data : threads) {
                if (!KunaiCommonUtil.isCollectionEmpty(data.getFollowIds())) {
                    dispatchNotification(R.string.sync_message_follow, totalFollows - updated, 0);

                    int size = data.getFollowIds().size();
                    int limit = size;
                    if (limit > BATCH_SIZE) {
                        limit = BATCH_SIZE;
                    }
                    String threadId = data.getMessage().getMasterId();
                    // The follow count keeps the full number of follow ids even when fewer follows
                    // are loaded.
                    data.getMessage().setFollowCount(size);

                    List scrollItems = new ArrayList<>();
                    MessageApiService http = new MessageApiService(context);

                    // limit never exceeds BATCH_SIZE, so the loop runs once, at offset 0, and asks
                    // for up to 60 follows.
                    for (int i = 0; i < limit; i += BATCH_SIZE) {
                        List follows = http.getFollows(threadId, i, BATCH_SIZE);
                        if (!KunaiCommonUtil.isCollectionEmpty(follows)) {
                            scrollItems.addAll(follows);
                        }
                    }
                    data.setFollows(scrollItems);

                    // 事前に抽出した進捗量を更新
                    updated += limit;
                    int currentProgress = h.a(20.0, totalFollows, updated);
                    int progressDelta = currentProgress - lastProgress;
                    dispatchNotification(R.string.sync_message_follow, totalFollows - updated, progressDelta);
                    lastProgress = currentProgress;
                }
            }
        } else {
            // When no thread has follow ids, the phase reports a single step of 20.
            dispatchNotification(R.string.sync_message_follow, -1, 20);
        }
    }

    // メッセージを指定された期間まで同期化する
    @SneakyThrows
    private void syncMessages() {
        dispatchNotification(R.string.sync_message_message, -1, 0);

        // masterIdとmasterVersionを取得
        SQLiteDatabase db = dbManager.acquire();
        List masterIds;
        try {
            MessageTable tbl = new MessageTable(db);
            masterIds = tbl.getMasterVersions();
        } catch (SQLException ex) {
            KunaiException kunaiException = new KunaiException(ex);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(ex.getMessage());
            throw kunaiException;
        } finally {
            dbManager.release();
        }
        List<String> localIds = getLocalMessages();

        MessageGroup data = new MessageGroup();
        data.setVersions(masterIds);
        data.setFolderIds(localIds);
        int dateOffset = Integer.parseInt((String) SettingsCache.settings
                .get("syncMessagePeriod"));
        String fromDate = KunaiCommonUtil.formatDaysFromToday(dateOffset);
        data.setStart(fromDate);

        MessageApiService http = new MessageApiService(context);

        List items = http.getThreadVersions(data);

        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            List<String> added = new ArrayList<>();
            List<String> changed = new ArrayList<>();
            List<String> removed = new ArrayList<>();
            List<String> messageIds;

            // Filled by position: the names here follow the order added, changed, removed, unlike
            // syncFolders.
            KunaiCommonUtil.sortByOperation(items, added, changed, removed);
            // The ids fetched from the server are those in the first and third lists.
            messageIds = new ArrayList<>(added);
            messageIds.addAll(removed);

            List<MessageDetailData> added2 = fetchMessages(messageIds);
            // Cached items are cleared for the ids in the second list, under the message app
            // prefix.
            KunaiCommonUtil.removeCachedItems(changed, context, AppType.MESSAGE.getPrefix());

            dispatchNotification(R.string.sync_message_message, -1, 0);

            // Every id in the second and third lists is deleted before the fetched threads are
            // inserted in the same transaction, so a fetched thread replaces its old rows.
            changed.addAll(removed);
            saveToDatabase(changed, added2);

            dispatchNotification(R.string.sync_message_message, -1, 0);
        } else {
            dispatchNotification(R.string.sync_message_message, -1, 30);
        }
    }

    /**
     * Fetches the given threads, then deletes and re-inserts them. If the fetch returns null, the
     * old rows are still deleted and nothing is inserted.
     */
    public void persistMessages(List<String> ids) throws KunaiException {
        List<MessageDetailData> msgs = fetchMessages(ids);
        saveToDatabase(ids, msgs);
    }

    // データベースにメッセージを保存する
    public void persistSyncedData(List<String> removed, List<MessageDetailData> added) throws KunaiException {
        fetchMessageBodies(added);
        saveToDatabase(removed, added);
    }

    // 削除対象を消してから、すべてのメッセージを保存する
    @SneakyThrows
    private void saveToDatabase(List<String> removed, List<MessageDetailData> added) {
        SQLiteDatabase db = dbManager.acquire();
        try {
            BaseDao msgTable = new MessageTable(db);
            MessageFileTable file = new MessageFileTable(db);
            FollowDao followTable = new FollowDao(db);
            FollowFileTable followFile = new FollowFileTable(db);
            AddresseeDao addresseeTable = new AddresseeDao(db);
            MessageFolderRelationDao relaTable = new MessageFolderRelationDao(db);

            db.beginTransaction();
            if (!KunaiCommonUtil.isCollectionEmpty(removed)) {
                msgTable.deleteByMasterIds2(removed);
                file.deleteByMessageMasterIds(removed);
                followTable.deleteByMessageIds(removed);
                followFile.deleteByMessageMasterIds(removed);
                addresseeTable.deleteByMessageIds(removed);
                relaTable.deleteByMessageIds(removed);
            }

            if (!KunaiCommonUtil.isCollectionEmpty(added)) {
                for (MessageDetailData data : added) {

                    if (data.getMessage() != null) {
                        // Only messages needing sync get their read flag from the addressees;
                        // other messages keep the flag they arrived with.
                        if (data.getMessage().needsSync()) {
                            applyReadState(data.getMessage(), data.getAddressees());
                        }

                        msgTable.insert(data.getMessage());
                    }
                    if (!KunaiCommonUtil.isCollectionEmpty(data.getAddressees())) {
                        addresseeTable.addAll(data.getAddressees());
                    }
                    if (!KunaiCommonUtil.isCollectionEmpty(data.getFollows())) {
                        // A follow entry without a follow bean still has its files saved.
                        for (MessageSummaryWrapper scroll : data.getFollows()) {
                            if (scroll.getFollow() != null) {
                                followTable.insert(scroll.getFollow());
                            }
                            if (!KunaiCommonUtil.isCollectionEmpty(scroll.getFiles())) {
                                followFile.addAll(scroll.getFiles());
                            }
                        }
                    }
                    if (!KunaiCommonUtil.isCollectionEmpty(data.getFiles())) {
                        file.addAll(data.getFiles());
                    }
                    if (!KunaiCommonUtil.isCollectionEmpty(data.getFolders())) {
                        relaTable.addAll(data.getFolders());
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            KunaiException kunaiException = new KunaiException(ex);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(ex.getMessage());
            throw kunaiException;
        } finally {
            KunaiCommonUtil.endTransactionIfActive(db);
            dbManager.release();
        }
    }

    @SneakyThrows
    public List getLocalMessages() {
        List<String> ids;
        SQLiteDatabase db = dbManager.acquire();
        try {
            FolderDao folderTable = new FolderDao(db);
            ids = folderTable.findIdsByNeedSync(true);
        } catch (SQLException ex) {
            KunaiException kunaiException = new KunaiException(ex);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(ex.getMessage());
            throw kunaiException;
        } finally {
            dbManager.release();
        }
        return ids;
    }

    @Override
    @SneakyThrows
    public void applySettings(boolean requestSync, boolean requestNotification, boolean checkStaleness) {
        if (!requestSync) {
            return;
        }

        if (requestNotification) {
            if (KunaiCommonUtil.isPreferenceStale(
                    "syncTimeMessage", context)) {
                dispatchNotification(R.string.sync_common_profile, -1, 0);
                BaseService http = new MessageApiService(context);

                // Asks the server to include system profiles in the list.
                XmlElement param = ApiParameterWriter.createElement("parameters", "include_system_profile", "true");
                XmlElement req = new XmlElement("MessageGetProfiles");

                req.addChild(param);

                http.setAction("MessageGetProfiles");
                XmlElement root = h.b(http.executeRequest(req, 0));
                List prodata = new MessageResponseParser().parseProfiles(root);

                SQLiteDatabase db = dbManager.acquire();
                try {
                    BaseDao table = new MessageProfileDao(db);
                    db.beginTransaction();
                    // Clearing and re-adding share one transaction with the insert, so the table
                    // is swapped as one unit.
                    table.clear();
                    table.addAll(prodata);
                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    KunaiException kunaiException = new KunaiException(ex);
                    kunaiException.setCode("cbmb_database_00001");
                    kunaiException.setDetail(ex.getMessage());
                    throw kunaiException;
                } finally {
                    KunaiCommonUtil.endTransactionIfActive(db);

                    dbManager.release();
                }
                dispatchNotification(R.string.sync_common_profile, -1, 0);

                // Saved only after the profile write succeeds; an exception skips it, so the next
                // call still finds the data stale and retries.
                KunaiCommonUtil.saveLastSyncTime(
                        "syncTimeMessage", context);
            }

            if (checkStaleness) {
                // Order matters: syncMessages reads folder ids from the table that syncFolders
                // updates. Relation repair runs last, because its documentation requires the
                // folders to exist in the database.
                syncFolders();
                syncMessages();

                if (this.existsResource(R.string.app_notification)) {
                    // Called with init true, so orphaned notification rows are deleted after the
                    // sync.
                    syncNotification(true);
                }
                syncFolderMessageRelations();
            } else {
                syncFolders();
                syncMessages();
                syncFolderMessageRelations();

                messageStore.clearDatabase();
            }
        } else {
            // Runs before either branch, so the store is reset even when only notifications are
            // synced afterwards.
            messageStore.resetAll();

            if (checkStaleness) {
                if (this.existsResource(R.string.app_notification)) {
                    syncNotification(false);
                }
            } else {
                messageStore.clearDatabase();
            }
        }
    }

    /**
     * タスクの種類に応じてローカルデータを更新する。
     *
     * @param request 処理対象のタスク
     * @return 成功時は空文字列、失敗時は例外を表す文字列
     */
    @Override
    public String formatLabel(TransferTask request) {
        try {
            ActionType category = request.getCategory();
            RecordInfo content = request.getContent();

            // ActionTypeの序数で分岐
            switch (category.ordinal()) {
                case 43:
                    messageStore.confirm(request.getFileName());
                    break;
                case 44:
                    // The thread is updated only when shouldNotify returns false for the content.
                    if (!messageStore.shouldNotify((MessageDetailData) content)) {
                        messageStore.updateThread((MessageDetailData) content);
                    }
                    break;
                case 45:
                case 46:
                    messageStore.saveMessage((MessageDetailData) content);
                    break;
                case 47:
                case 48:
                    messageStore.insertThread((MessageDetailData) content);
                    break;
                case 49:
                    messageStore.addFollow((MessageSummaryWrapper) content);
                    break;
                case 50: {
                    MessageSummaryWrapper summary = (MessageSummaryWrapper) content;
                    // The follow's message id and master id pick the entry to remove.
                    messageStore.removeMessage(summary.getFollow().getMessageId(), summary.getFollow().getMasterId());
                    break;
                }
                case 51:
                    // The same shouldNotify check guards deletion; when it returns true, nothing
                    // is deleted.
                    if (!messageStore.shouldNotify((MessageDetailData) content)) {
                        messageStore.delete(request.getFileName());
                    }
                    break;
                default:
                    break;
            }
        } catch (KunaiException e) {
            Logger.warning(e);
            return e.toString();
        }
        return "";
    }

}
