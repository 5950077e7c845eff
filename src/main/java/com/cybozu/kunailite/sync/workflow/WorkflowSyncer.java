/*
 * Synchronises workflow applications between the server and the local database. applySettings
 * first refreshes profile preferences when they are stale. It then runs the same pass for sent
 * ("1"), received ("2") and unprocessed ("0") applications: it sends the local code list from
 * getLocalCodes, splits the server's answer with splitCodes, fetches details in batches of 100 and
 * writes them through saveResult. After that it replaces the stored proxies and either runs a
 * record sync or refreshes the repository. The dbHelper3 handle is shared by all these database
 * steps and by RecordSyncRepository.
 */
package com.cybozu.kunailite.sync.workflow;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.bean.MessageProfile;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.workflow.dao.PetitionDao;
import com.cybozu.kunailite.workflow.dao.ProxyDao;
import com.cybozu.kunailite.workflow.model.PetitionOperation;
import com.cybozu.kunailite.workflow.service.WorkflowApiClient;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * ワークフローの同期
 */
public class WorkflowSyncer extends DbRepository implements
        NotifySettings {

    /**
     * Workflow database handle from DatabaseManager, acquired and released around each database
     * step here and also handed to RecordSyncRepository.
     */
    private final ReferenceCountedDatabase dbHelper3;
    /**
     * Repository used by saveResult to delete and save rows and by formatLabel to check and apply
     * a single operation.
     */
    private final WorkflowRepository workflowStore;

    /**
     * コンストラクタ
     *
     * @param context
     *            コンテキスト
     */
    public WorkflowSyncer(Context context) {
        super(context);
        this.dbHelper3 = DatabaseManager.getInstance(context, AppType.WORKFLOW);
        workflowStore = new WorkflowRepository(context);
    }

    /**
     * 端末に溜まっているcodeの一覧を取得
     *
     * @param isTodo 種別（"0":未処理、"1":送信済、"2":受信済）
     * @return codeの一覧
     */
    @SneakyThrows
    private List<TaggedItem> getLocalCodes(String isTodo) {
        // Every acquire in this class is paired with release in a finally block, so the
        // handle is released even when the query throws.
        SQLiteDatabase db = dbHelper3.acquire();
        try {
            PetitionDao petitionDao = new PetitionDao(db);
            // Returns the code and version pairs stored locally for one folder type; applySettings
            // passes them to the matching server version request.
            return petitionDao.getPetitionVersionsByFolderType(isTodo);
        } catch (SQLException e) {
            // SQLException is rethrown as a KunaiException with code cbmb_database_00001 and the
            // SQL message as detail.
            KunaiException exception = new KunaiException(e);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(e.getMessage());
            throw exception;
        } finally {
            dbHelper3.release();
        }
    }


    @Override
    @SneakyThrows
    public void applySettings(boolean showNotify, boolean isNextSynchroTimeEnable, boolean showErrorMessage) {

        // プロファイルを取得する
        if (KunaiCommonUtil.isPreferenceStale("syncTimeWorkflow",
                context)) {
            // dispatchNotification takes a string resource, a remaining count (-1 when there is
            // none) and a progress increment; here the increment is 0, so only the label changes.
            dispatchNotification(R.string.sync_common_profile, -1, 0);
            List<MessageProfile> messageResponse = new WorkflowApiClient(
                    context).getProfiles();
            if (!KunaiCommonUtil.isCollectionEmpty(messageResponse)) {
                for (MessageProfile messageProfile : messageResponse) {
                    // Each value goes through Boolean.parseBoolean, so any text other than "true"
                    // (ignoring case) is passed to h.b as false.
                    h.b(
                            "kunai_preferences",
                            messageProfile.getKey(),
                            Boolean.parseBoolean(messageProfile.getValue()),
                            context);
                }
            }

            dispatchNotification(R.string.sync_common_profile, -1, 0);
            // The sync time is saved only after every profile has been stored, so a failure
            // earlier leaves the preference stale and it is checked again on the next call.
            KunaiCommonUtil.saveLastSyncTime("syncTimeWorkflow", context);
        }

        //送信済 エントリーを取得する
        // プログレス計算用の値
        int allRecord;
        // プログレス計算用の値
        int remainRecord;
        // プログレスの値
        int progressNumber;

        // 件数とcodeを取得する
        dispatchNotification(R.string.sync_workflow_sent,-1,0);

        WorkflowApiClient client = new WorkflowApiClient(context);

        //端末に溜まっているcodeの一覧を取得
        List<TaggedItem> list = getLocalCodes("1");
        // syncWorkFlowPeriod is cast to String and parsed as an int before formatDaysFromToday; a
        // non-numeric setting throws NumberFormatException.
        List<TaggedItem> remoteDataResult = client.getSentApplicationVersions(KunaiCommonUtil
                .formatDaysFromToday(Integer.parseInt((String) SettingsCache.settings.get("syncWorkFlowPeriod"))),
                null, list);
        if (!KunaiCommonUtil.isCollectionEmpty(remoteDataResult)) {
            final List<String> remoteAllList = new ArrayList<>();
            final List<String> syncList = new ArrayList<>();
            // splitCodes fills remoteAllList with the codes whose details must be fetched and
            // syncList with the codes whose local rows must be removed.
            splitCodes(remoteAllList, syncList, remoteDataResult);
            //残りを取得する
            List<PetitionOperation> petitionOpList = new ArrayList<>();
            // Each of the three stages contributes 25 to progress. An empty stage reports 25 at
            // once; otherwise each batch sends only the difference between the new h.a value and
            // the previous one, so the increments add up to the last value h.a returns.
            allRecord = remoteAllList.size();
            progressNumber = 0;
            if (allRecord == 0) {
                dispatchNotification(R.string.sync_workflow_sent,-1, 25);
            } else {
                // Example: 250 codes give requests at i = 0, 100 and 200, with remainRecord
                // reported as 250, 150 and 50 before each request.
                for (int i = 0; i < remoteAllList.size(); i += 100) {
                    remainRecord = allRecord - i;
                    dispatchNotification(R.string.sync_workflow_sent,remainRecord, 0);
                    List<PetitionOperation> detailResult = client.getSentApplicationsById(
                            KunaiCommonUtil.copyRange(remoteAllList, i, 100));
                    if (!KunaiCommonUtil.isCollectionEmpty(detailResult)) {
                        petitionOpList.addAll(detailResult);
                    }
                    // The remainder after a batch counts the details actually returned rather than
                    // the batch size, so a short answer leaves a higher remainder.
                    remainRecord = allRecord - (i + detailResult.size());
                    final int now = h.a(25.0,
                            allRecord, i + detailResult.size());
                    dispatchNotification(R.string.sync_workflow_sent,remainRecord, now
                            - progressNumber);
                    progressNumber = now;
                }
            }
            // After this, syncList holds every code the server returned, with count-1 codes
            // appearing twice. saveResult therefore deletes the local rows for all of them,
            // including codes that are not fetched again.
            syncList.addAll(remoteAllList);
            saveResult(syncList, petitionOpList);
        } else {
            // The server returned nothing, so the stage's full 25 is reported at once.
            dispatchNotification(R.string.sync_workflow_sent,-1, 25);
        }

        //受信済 エントリーを取得する
        // 件数とcodeを取得する
        dispatchNotification(R.string.sync_workflow_received,-1,0);

        // The received stage repeats the sent stage with folder type "2", the received endpoints
        // and a new client.
        client = new WorkflowApiClient(context);
        //端末に溜まっているcodeの一覧を取得
        list = getLocalCodes("2");
        remoteDataResult = client.getReceivedApplicationVersions(KunaiCommonUtil
                .formatDaysFromToday(Integer.parseInt((String) SettingsCache.settings.get("syncWorkFlowPeriod"))), null,
                list);
        if (!KunaiCommonUtil.isCollectionEmpty(remoteDataResult)) {
            final List<String> remoteAllList = new ArrayList<>();
            final List<String> syncList = new ArrayList<>();
            splitCodes(remoteAllList, syncList, remoteDataResult);
            //残りを取得する
            List<PetitionOperation> petitionOpList = new ArrayList<>();
            allRecord = remoteAllList.size();
            progressNumber = 0;
            if (allRecord == 0) {
                dispatchNotification(R.string.sync_workflow_received,-1, 25);
            } else {
                for (int i = 0; i < remoteAllList.size(); i += 100) {
                    remainRecord = allRecord - i;
                    dispatchNotification(R.string.sync_workflow_received,remainRecord, 0);
                    List<PetitionOperation> detailResult = client.getReceivedApplicationsById(
                            KunaiCommonUtil.copyRange(remoteAllList, i, 100));
                    if (!KunaiCommonUtil.isCollectionEmpty(detailResult)) {
                        petitionOpList.addAll(detailResult);
                    }
                    remainRecord = allRecord - (i + detailResult.size());
                    final int now = h.a(25.0,
                            allRecord, i + detailResult.size());
                    dispatchNotification(R.string.sync_workflow_received,remainRecord, now
                            - progressNumber);
                    progressNumber = now;
                }
            }
            syncList.addAll(remoteAllList);
            saveResult(syncList, petitionOpList);
        } else {
            dispatchNotification(R.string.sync_workflow_received,-1, 25);
        }


        //未処理 エントリーを取得する

        // 件数とcodeを取得する
        dispatchNotification(R.string.sync_workflow_unprocess,-1,0);

        // The unprocessed stage repeats the same steps with folder type "0" and the unprocessed
        // endpoints.
        client = new WorkflowApiClient(context);

        //端末に溜まっているcodeの一覧を取得
        list = getLocalCodes("0");

        remoteDataResult = client.getUnprocessedApplicationVersions(KunaiCommonUtil
                .formatDaysFromToday(Integer.parseInt((String) SettingsCache.settings.get("syncWorkFlowPeriod"))), null, list);
        if (!KunaiCommonUtil.isCollectionEmpty(remoteDataResult)) {
            final List<String> remoteAllList = new ArrayList<>();
            final List<String> syncList = new ArrayList<>();
            splitCodes(remoteAllList, syncList, remoteDataResult);
            //残りを取得する
            List<PetitionOperation> petitionOpList = new ArrayList<>();
            allRecord = remoteAllList.size();
            progressNumber = 0;
            if (allRecord == 0) {
                dispatchNotification(R.string.sync_workflow_unprocess,-1, 25);
            } else {
                for (int i = 0; i < remoteAllList.size(); i += 100) {
                    remainRecord = allRecord - i;
                    dispatchNotification(R.string.sync_workflow_unprocess,remainRecord, 0);
                    List<PetitionOperation> detailResult = client.getUnprocessedApplicationsById(
                            KunaiCommonUtil.copyRange(remoteAllList, i, 100));
                    if (!KunaiCommonUtil.isCollectionEmpty(detailResult)) {
                        petitionOpList.addAll(detailResult);
                    }
                    remainRecord = allRecord - (i + detailResult.size());
                    final int now = h.a(25.0,
                            allRecord, i + detailResult.size());
                    dispatchNotification(R.string.sync_workflow_unprocess,remainRecord, now
                            - progressNumber);
                    progressNumber = now;
                }
            }
            syncList.addAll(remoteAllList);
            saveResult(syncList, petitionOpList);
        } else {
            dispatchNotification(R.string.sync_workflow_unprocess,-1, 25);
        }

        // 代理申請取得
        dispatchNotification(R.string.sync_workflow_proxy,-1,0);
        // Proxies are replaced only when the list is non-empty; an empty or missing result leaves
        // the stored proxies untouched.
        List proxyList = new WorkflowApiClient(context).getProxies();
        if (!KunaiCommonUtil.isCollectionEmpty(proxyList)) {
            SQLiteDatabase db = dbHelper3.acquire();
            ProxyDao proxyDao = new ProxyDao(db);
            try {
                // clear and addAll share one transaction, so if either throws, endTransaction runs
                // without setTransactionSuccessful and the previous proxy rows remain.
                db.beginTransaction();
                proxyDao.clear();

                proxyDao.addAll(proxyList);

                // トランザクションの成功をマーク
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                KunaiException exception = new KunaiException(e);
                exception.setCode("cbmb_database_00001");
                exception.setDetail(e.getMessage());
                throw exception;
            } finally {
                db.endTransaction();
                dbHelper3.release();
            }
        }
        // The proxy step adds 15 to progress whether or not any proxies were returned.
        dispatchNotification(R.string.sync_workflow_proxy,-1,15);
        // The record sync runs only when app_notification exists and showErrorMessage is true; in
        // every other case the repository database is refreshed instead.
        if (existsResource(R.string.app_notification) && showErrorMessage) {
            //通知で同期を行う
            dispatchNotification(R.string.sync_common_notification,-1,0);

            final RecordSyncRepository recordSync = new RecordSyncRepository(context, dbHelper3);
            // The update count reuses the syncWorkFlowPeriod setting, parsed as an int.
            final int updateCount = Integer.parseInt((String) SettingsCache.settings.get("syncWorkFlowPeriod"));

            String appId = AppType.WORKFLOW.getPrefix();
            // With the app list (API 1.3.0 or later) the app id comes from LocalDataSync instead of
            // the workflow prefix.
            if (LaunchHelper.isApiAtLeast130(context)) {
                appId = new LocalDataSync(context).queryItems(AppTypeMatcher.getWorkflowIds());
            }

            recordSync.synchronize(appId, updateCount);

            // The notification sync adds 30 to progress once synchronize has returned.
            dispatchNotification(R.string.sync_common_notification,-1,30);
        } else {
            // A new WorkflowRepository is created here rather than using the workflowStore field.
            final WorkflowRepository workflowStore = new WorkflowRepository(
                    context);
            workflowStore.refreshDatabase();
        }
    }

    /**
     * 取得結果を端末に反映する
     *
     * @param remoteAllList   codeの一覧
     * @param petitionOpList 更新内容
     */
    @SneakyThrows
    private void saveResult(final List<String> remoteAllList,
                            final List<PetitionOperation> petitionOpList) {
        // The rows of the codes are deleted before the details are written, in one transaction.
        // endTransaction runs before release, so the transaction ends while the handle is still
        // open.
        SQLiteDatabase db = dbHelper3.acquire();
        try {
            // トランザクションの開始
            db.beginTransaction();

            // If either step throws a SQLException, setTransactionSuccessful is skipped, so the
            // deletions are rolled back together with any partial save.
            workflowStore.deleteRecords(remoteAllList, db);
            workflowStore.saveRecords(petitionOpList, db);

            // トランザクションの成功をマーク
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            KunaiException exception = new KunaiException(e);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(e.getMessage());
            throw exception;
        } finally {
            db.endTransaction();
            dbHelper3.release();
        }
    }

    /**
     * 変更版及び新版codeの抽出
     *
     * @param allList
     *            codeの一覧
     * @param modifyList
     *            変更版一覧
     * @param contentList
     *            APIより取得した一覧
     */
    private void splitCodes(final List<String> allList,
                            final List<String> modifyList,
                            final List<TaggedItem> contentList) {

        //コードと版の差分の確認を行う
        for (TaggedItem entity : contentList) {
            // Count 0 means fetch only, 1 means fetch and delete, and any other value means delete
            // only. Example: A=0, B=1, C=2 gives allList [A, B] and modifyList [B, C].
            if (entity.getCount() == 0) {
                allList.add(entity.getName());
            } else if (entity.getCount() == 1) {
                allList.add(entity.getName());
                modifyList.add(entity.getName());
            } else {
                modifyList.add(entity.getName());
            }
        }
    }

    @Override
    public String formatLabel(TransferTask transferTask) {
        // The method returns an empty string on success; on a KunaiException it logs the exception
        // and returns its text.
        String message = "";
        try {
            // Only KunaiException is caught, so content that is not a PetitionOperation throws
            // ClassCastException to the caller.
            final PetitionOperation petitionOpData = (PetitionOperation) transferTask.getContent();

            //存在しない場合のみ追加
            if (!workflowStore.hasProxyPermission(petitionOpData)) {
                // handleAction runs only when hasProxyPermission returns false for this operation.
                workflowStore.handleAction(petitionOpData);
            }
        } catch (KunaiException e) {
            Logger.warning(e);
            message = e.toString();
        }
        return message;
    }

    @Override
    public boolean isEnabled() {
        // Always returns true, whatever the state.
        return true;
    }

}
