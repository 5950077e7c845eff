/*
 * Counts and lists the notifications stored in the module databases, and drives the full sync as a
 * chain of tasks. performSync builds all the tasks up front and gives each one a result listener
 * that receives the tasks after it. The static sync methods, configured from the package-private
 * flags that the callbacks set, either run their step or remove its task from DownloadQueue and
 * call the next method directly, so a skipped module still lets the chain reach the mobile app
 * step. countUnread and getNotificationGroups walk MODULES and MODULE_TITLES in step, skip modules
 * whose resource is absent, and read each module database between acquire and release.
 * reportStatus writes one result into the event history.
 */
package com.cybozu.kunailite.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.task.AddressLoadTask;
import com.cybozu.kunailite.base.portal.BaseEntryTask;
import com.cybozu.kunailite.base.portal.BaseTask;
import com.cybozu.kunailite.base.portal.MobileAppTask;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.EntryList;
import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DateRange;
import com.cybozu.kunailite.common.constant.Feature;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.EventRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.sort.TypeComparator;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.account.MailServiceProvider;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.message.database.MessageTable;
import com.cybozu.kunailite.message.notification.MessageNotifier;
import com.cybozu.kunailite.schedule.database.ScheduleEventDao;
import com.cybozu.kunailite.schedule.task.ScheduleRefreshTask;
import com.cybozu.kunailite.sync.scheduler.WorkflowSyncProvider;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 通知の件数と一覧を取得し、全体同期を順に実行する。
 * 全体同期は基本データから始まり、スケジュール、メッセージ、ワークフロー、メール、アドレス帳、
 * モバイルアプリの順に進む。各段の結果はこのパッケージのコールバックが受け、次の段を起動する。
 */
public class NotificationCounter extends DbRepository {

    /**
     * Modules whose database holds notifications, in the order of the notification list. The
     * entry of the same index in MODULE_TITLES is the resource that must exist for the module to
     * be read; 0 means no resource is checked.
     */
    private static final AppType[] MODULES = {
            AppType.SCHEDULE, AppType.MESSAGE, AppType.WORKFLOW, AppType.MAIL,
            AppType.BULLETIN, AppType.SPACE, AppType.CUSTOMAPP, AppType.MOBILEAPP};
    /**
     * Both loops index this array with the same i as MODULES, so its length and order must match
     * MODULES exactly; the trailing 0 lets MOBILEAPP be read without any resource check.
     */
    private static final int[] MODULE_TITLES = {
            R.string.app_schedule, R.string.app_message, R.string.app_workflow, R.string.app_mail,
            R.string.app_bulletin, R.string.app_space, R.string.app_customapp, 0};

    /** Group titles by DateRange ordinal. */
    private static final int[] DATE_TITLES = {
            R.string.notification_title_date_all, R.string.notification_title_date_today,
            R.string.notification_title_date_yesterday, R.string.notification_title_date_curweek,
            R.string.notification_title_date_preweek};

    // The flags below are set by ClearAllDataCallback from the menu and the resources once the
    // base data is synced, and read by the chain steps.
    /** Force sync of the schedule step (notification on and schedule shown in the menu). */
    boolean workflowDoneFlag;
    /** Keep-alive of the workflow step (notification on and workflow shown in the menu). */
    boolean workflowSyncFlag;
    /** The schedule resource exists. */
    boolean scheduleDone;
    /** Force sync of the message step (message is a group 1 module). */
    boolean messageReadFlag;
    /** Keep-alive of the message step (notification on and message shown in the menu). */
    boolean messageNoticeFlag;
    /** The message resource exists. */
    boolean messageSyncFlag;
    /** Force sync of the mail step (mail is a group 1 module). */
    boolean mailReadFlag;
    /** Keep-alive of the mail step (notification on and mail shown in the menu). */
    boolean mailNoticeFlag;
    /** The workflow resource exists. */
    boolean mailSyncFlag;
    /** The mail resource exists. */
    boolean mailDoneFlag;
    /** The address resource exists. */
    boolean addressDoneFlag;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public NotificationCounter(final Context context) {
        super(context);
    }

    /**
     * 同期を開始する。
     * COOKIE はクッキーのみ、MOBILE_MODE_1 は基本データとモバイル表示の確認のみ、
     * それ以外は全モジュールを同期する。タスクはここで全てキューに入り、
     * 実行されない段は各段でキューから外される。
     *
     * @param ctx     Context
     * @param feature 同期の種類
     */
    public void performSync(final Context ctx, final Feature feature) throws KunaiException {
        // A single ResetResult is created for each call and passed to every callback built for
        // that run, whichever branch is taken.
        final ResetResult result = new ResetResult(this);
        switch (feature) {
            // The cookie-only run is a single BaseTask built with true as its second argument, and
            // its result goes straight to ResultReportCallback with no further step.
            case COOKIE: {
                BaseTask cookieTask = new BaseTask(ctx, true);
                cookieTask.setResultListener(new ResultReportCallback(this, result));
                cookieTask.execute();
                break;
            }
            // This mode runs only the entry task, and its result is handed to
            // ClearScheduleCallback; none of the module tasks are built.
            case MOBILE_MODE_1: {
                BaseEntryTask entryTask = new BaseEntryTask(ctx);
                entryTask.setResultListener(new ClearScheduleCallback(this, ctx, result));
                entryTask.execute();
                break;
            }
            default: {
                // Each task is queued by its constructor, so the progress bar counts the whole
                // chain from the start.
                BaseTask baseTask = new BaseTask(ctx);
                ScheduleRefreshTask scheduleStore = new ScheduleRefreshTask(ctx);
                MessageNotifier messageStore = new MessageNotifier(ctx);
                WorkflowSyncProvider workflowStore = new WorkflowSyncProvider(ctx);
                MailServiceProvider mailStore = new MailServiceProvider(ctx);
                AddressLoadTask addressStore = new AddressLoadTask(ctx);
                MobileAppTask cacheStore = new MobileAppTask(ctx);

                // Each listener receives only the tasks that come after its own step, so it can
                // start or skip them. For example, the message task's ClearAddressCallback gets
                // the workflow, mail, address and mobile app tasks.
                baseTask.setResultListener(new ClearAllDataCallback(this, ctx, scheduleStore,
                        messageStore, workflowStore, mailStore, addressStore, cacheStore, result));
                scheduleStore.setResultListener(new ClearMessageCallback(this, ctx, messageStore,
                        workflowStore, mailStore, addressStore, cacheStore, result));
                messageStore.setResultListener(new ClearAddressCallback(this, ctx, workflowStore,
                        mailStore, addressStore, cacheStore, result));
                workflowStore.setResultListener(new ClearMailCallback(this, ctx, mailStore,
                        addressStore, cacheStore, result));
                mailStore.setResultListener(new ClearAddressBookCallback(this, ctx, addressStore,
                        cacheStore, result));
                addressStore.setResultListener(new ClearCacheCallback(this, ctx, cacheStore, result));
                // The mobile app task is the end of the chain, so its listener is the same
                // reporting callback that the cookie-only run uses.
                cacheStore.setResultListener(new ResultReportCallback(this, result));

                // 基本データを同期
                baseTask.execute();
                break;
            }
        }
    }

    /**
     * メッセージを同期する。メッセージが無効の場合はワークフローへ進む。
     */
    static void syncMessageThenWorkflow(final NotificationCounter manager,
                                        final Context context,
                                        final MessageNotifier messageStore,
                                        final WorkflowSyncProvider workflowStore,
                                        final MailServiceProvider mailStore,
                                        final AddressLoadTask addressStore,
                                        final MobileAppTask cacheStore) throws KunaiException {
        // The message task runs only when the message resource exists, with force sync and
        // keep-alive taken from the flags; what follows is then left to the listener set in
        // performSync.
        if (manager.messageSyncFlag) {
            messageStore.setForceSync(manager.messageReadFlag);
            messageStore.setKeepAlive(manager.messageNoticeFlag);
            messageStore.execute();
        } else {
            // The task never runs, so its callback does not fire and the next step starts here.
            DownloadQueue.getInstance().removeTask(messageStore);
            // Calling the next step directly, after dequeuing, keeps the chain going even though
            // no callback will fire for the message task.
            syncWorkflowThenMail(manager, context, workflowStore, mailStore, addressStore, cacheStore);
        }
    }

    /**
     * ワークフローを同期する。ワークフローが無効の場合はメールへ進む。
     */
    static void syncWorkflowThenMail(final NotificationCounter manager,
                                     final Context context,
                                     final WorkflowSyncProvider workflowStore,
                                     final MailServiceProvider mailStore,
                                     final AddressLoadTask addressStore,
                                     final MobileAppTask cacheStore) throws KunaiException {
        // mailSyncFlag holds whether the workflow resource exists.
        if (manager.mailSyncFlag) {
            // The workflow step gets only a keep-alive setting; unlike message and mail, no
            // force-sync value is passed to it.
            workflowStore.setKeepAlive(manager.workflowSyncFlag);
            workflowStore.execute();
        } else {
            // Removing the skipped task means DownloadQueue no longer holds a task that will never
            // execute.
            DownloadQueue.getInstance().removeTask(workflowStore);
            syncMailThenAddress(manager, context, mailStore, addressStore, cacheStore);
        }
    }

    /**
     * メールを同期する。メールが無効の場合はアドレス帳へ進む。
     */
    static void syncMailThenAddress(final NotificationCounter manager,
                                    final Context context,
                                    final MailServiceProvider mailStore,
                                    final AddressLoadTask addressStore,
                                    final MobileAppTask cacheStore) throws KunaiException {
        // The mail task runs only when the mail resource exists, configured with the force-sync
        // and keep-alive flags set for the mail step.
        if (manager.mailDoneFlag) {
            mailStore.setForceSync(manager.mailReadFlag);
            mailStore.setKeepAlive(manager.mailNoticeFlag);
            mailStore.execute();
        } else {
            // As with the other skipped steps, the mail task is dequeued before the chain moves on
            // to the address step.
            DownloadQueue.getInstance().removeTask(mailStore);
            syncAddressThenFinish(manager, context, addressStore, cacheStore);
        }
    }

    /**
     * アドレス帳を同期する。アドレス帳が無効の場合は最終段へ進む。
     */
    static void syncAddressThenFinish(final NotificationCounter manager,
                                      final Context context,
                                      final AddressLoadTask addressStore,
                                      final MobileAppTask cacheStore) throws KunaiException {
        // The address step takes no force-sync or keep-alive setting; it runs only when the
        // address resource exists.
        if (manager.addressDoneFlag) {
            addressStore.execute();
        } else {
            DownloadQueue.getInstance().removeTask(addressStore);
            // Any skipped step eventually falls through to finishSync, so the mobile app task runs
            // whichever modules are enabled.
            finishSync(manager, context, cacheStore);
        }
    }

    /**
     * 最終段としてモバイルアプリの通知を同期する。結果は ResultReportCallback が報告する。
     */
    static void finishSync(final NotificationCounter manager,
                           final Context context,
                           final MobileAppTask cacheStore) throws KunaiException {
        // LocalDataSync checks the notification resource itself, so this step always runs.
        cacheStore.execute();
    }

    /**
     * 同期履歴に結果を記録する。記録に失敗した場合はログのみ出力する。
     */
    public void reportStatus(final ResultFilter result, final ProgressStage stage, final AppType app,
                             final String part, final String message, final String detail,
                             final String hint) {
        try {
            // The boolean from h.b for this context is stored as 1 or 0 and passed as the notified
            // argument of the event.
            int notified = h.b(this.context) ? 1 : 0;
            new EventRepository(this.context).insertEvent(result, stage, app, part, message,
                    detail, hint, notified);
        } catch (KunaiException e) {
            // A failed insert is only logged and swallowed, so a caller reporting a step result
            // never gets an exception from this method.
            Logger.warning(e);
        }
    }

    /**
     * 未読の通知件数を返す。ワークフローは未処理の申請数を数える。
     *
     * @return 有効なモジュールの未読件数の合計
     */
    public int countUnread() throws KunaiException {
        // The total is summed across modules. For example, 3 unconfirmed schedule rows, 2 message
        // rows and 4 workflow applications give 9.
        int count = 0;
        for (int i = 0; i < MODULES.length; i++) {
            // A module whose title resource does not exist adds nothing; MOBILEAPP, with title 0,
            // is always counted.
            if (MODULE_TITLES[i] != 0 && !existsResource(MODULE_TITLES[i])) {
                continue;
            }
            // Workflow is counted through WorkflowRepository rather than a notification table, so
            // no module database is acquired for it.
            if (MODULES[i] == AppType.WORKFLOW) {
                count += new WorkflowRepository(this.context).countApplications();
                continue;
            }
            // Every acquire is paired with a release in the finally block, so the reference count
            // drops even when the query throws.
            ReferenceCountedDatabase moduleDb = DatabaseManager.getInstance(this.context, MODULES[i]);
            SQLiteDatabase db = moduleDb.acquire();
            try {
                // Only rows whose col_is_confirmed equals "0" are counted as unread.
                count += (int) DatabaseUtils.queryNumEntries(db, "tab_cb_notifications",
                        "col_is_confirmed=?", new String[]{"0"});
            } catch (SQLException e) {
                // SQLite errors are rethrown as a KunaiException with the database error code; the
                // finally block still releases the database.
                throw toKunaiException(e);
            } finally {
                moduleDb.release();
            }
        }
        return count;
    }

    /**
     * 通知一覧を取得する。結果は期間の表示名を持つ一つのグループにまとめ、受信日時の新しい順に並べる。
     *
     * @param filterType 期間
     * @param moduleKey  モジュールキー。空の場合は有効な全モジュール
     * @param readFilter 0:未読 1:既読 2:全て
     * @return EntryList のリスト。通知が無い場合は空のリスト
     */
    public LinkedList getNotificationGroups(final DateRange filterType, final String moduleKey,
                                            final int readFilter) throws KunaiException {
        // Both bounds 0 means no period; the other ranges are half open, [from, end).
        long from = 0;
        // For DateRange ALL the switch takes the default branch, so both bounds stay 0 and no
        // period is applied.
        long end = 0;
        long today = KunaiCommonUtil.getTodayMidnightMillis();
        long weekStart = KunaiCommonUtil.getStartOfWeekMillis();
        switch (filterType) {
            case TODAY:
                from = today;
                // TODAY is [midnight today, midnight tomorrow), one day added to the start.
                end = KunaiCommonUtil.addDaysToMillis(1, today);
                break;
            case YESTERDAY:
                // YESTERDAY ends exactly where TODAY starts, so a record at midnight falls only
                // into TODAY.
                from = KunaiCommonUtil.addDaysToMillis(-1, today);
                end = today;
                break;
            case CURWEEK:
                from = weekStart;
                // CURWEEK spans seven days from the week start given by getStartOfWeekMillis.
                end = KunaiCommonUtil.addDaysToMillis(7, weekStart);
                break;
            case PREWEEK:
                // PREWEEK is the seven days before the week start, ending where CURWEEK begins.
                from = KunaiCommonUtil.addDaysToMillis(-7, weekStart);
                end = weekStart;
                break;
            default:
                break;
        }

        // A null or empty moduleKey selects every enabled module; otherwise only the module that
        // LaunchHelper resolves from the key is read.
        boolean allModules = TextUtils.isEmpty(moduleKey);
        AppType moduleType = LaunchHelper.getModuleTypeOf(moduleKey);
        List notifications = new ArrayList();
        for (int i = 0; i < MODULES.length; i++) {
            if (allModules) {
                // Uses the same resource check as countUnread, so the list and the unread count
                // cover the same modules.
                if (MODULE_TITLES[i] != 0 && !existsResource(MODULE_TITLES[i])) {
                    continue;
                }
                // An empty parentId is passed when all modules are read, whereas a single-module
                // read passes an app code or a prefix.
                addNotifications(notifications, MODULES[i], from, end, readFilter, "");
            } else if (MODULES[i] == moduleType) {
                // Records of the browser modules are stored under the app code on servers with
                // the app list, otherwise under the module prefix (as RecordSyncRepository.getCount).
                String parentId = LaunchHelper.isApiAtLeast130(this.context) ? moduleKey : moduleType.getPrefix();
                // If the resolved type is not one of MODULES, no module matches and an empty list
                // is returned.
                addNotifications(notifications, MODULES[i], from, end, readFilter, parentId);
            }
        }

        LinkedList groups = new LinkedList();
        if (!notifications.isEmpty()) {
            // All modules' entries are merged into one list before sorting, so items from
            // different modules are interleaved.
            Collections.sort(notifications, new TypeComparator());
            EntryList group = new EntryList();
            // DATE_TITLES is indexed by ordinal, so the DateRange constants must keep the order
            // all, today, yesterday, current week, previous week.
            group.setName(this.context.getString(DATE_TITLES[filterType.ordinal()]));
            group.setEntries(notifications);
            groups.add(group);
        }
        // The result holds either zero groups or exactly one group.
        return groups;
    }

    /**
     * ステータスバーの未読通知を消す。未読通知は全モジュールで一つなので、どのモジュールでも消す。
     *
     * @param context Context
     * @param scope   一覧を表示しているモジュールの範囲
     */
    public void cancelNotifications(final Context context, final Feature scope) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The status bar entry is cancelled by the id R.string.notification_content, so that must
        // be the id it was posted with; scope does not change what is removed.
        nm.cancel(R.string.notification_content);
    }

    // Adds the notifications of one module. Schedule, message and mail carry their module data;
    // the browser modules carry only the notification record.
    private void addNotifications(final List notifications, final AppType type, final long from,
                                  final long end, final int readFilter, final String parentId)
            throws KunaiException {
        switch (type) {
            case SCHEDULE:
            case MESSAGE: {
                // Schedule and message share the acquire and release handling; only the DAO
                // differs, chosen by type inside the try block.
                ReferenceCountedDatabase moduleDb = DatabaseManager.getInstance(this.context, type);
                SQLiteDatabase db = moduleDb.acquire();
                try {
                    if (type == AppType.SCHEDULE) {
                        addAll(notifications, new ScheduleEventDao(db).findNotifications(from, end, readFilter));
                    } else {
                        addAll(notifications, new MessageTable(db).getNotificationMessages(from, end, readFilter));
                    }
                } catch (SQLException e) {
                    throw toKunaiException(e);
                } finally {
                    moduleDb.release();
                }
                break;
            }
            case MAIL:
                // Mail is read through MailStore, which is given only the context; no database is
                // acquired here.
                addAll(notifications, new MailStore(this.context).getMailListPage(from, end, readFilter));
                break;
            case WORKFLOW: {
                // Unread workflow items are the unprocessed requests, read ones the notified
                // requests; a request in both lists is shown once.
                WorkflowRepository repository = new WorkflowRepository(this.context);
                List ids = new ArrayList();
                // readFilter 0 (unread) or 2 (all) includes the unprocessed requests, whose titles
                // are collected for the duplicate check below.
                if (readFilter != 1) {
                    List unprocessed = repository.listByRange(from, end);
                    addAll(notifications, unprocessed);
                    addAll(ids, titlesOf(unprocessed));
                }
                // readFilter 1 or 2 adds notified requests. With filter 2, unprocessed titles A
                // and B plus notified titles A and C give A, B and C.
                if (readFilter != 0) {
                    List notified = repository.listWorkflows(from, end);
                    if (!KunaiCommonUtil.isCollectionEmpty(notified)) {
                        for (Iterator iterator = notified.iterator(); iterator.hasNext(); ) {
                            NotificationQuery query = (NotificationQuery) iterator.next();
                            // Duplicates are detected by item title only, so two different
                            // requests that share a title are also shown once.
                            if (!ids.contains(query.getItem().getTitle())) {
                                notifications.add(query);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // The default case covers bulletin, space, custom app and mobile app; each record
                // is cast to MailRecord and wrapped in a new NotificationQuery.
                List records = new RecordSyncRepository(this.context, type).listByPeriod(from, end,
                        readFilter, parentId);
                if (!KunaiCommonUtil.isCollectionEmpty(records)) {
                    for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
                        NotificationQuery query = new NotificationQuery();
                        query.setItem((MailRecord) iterator.next());
                        notifications.add(query);
                    }
                }
                break;
            }
        }
    }

    // The DAOs return null instead of an empty list.
    private static void addAll(final List target, final List source) {
        // A null or empty source is ignored, so callers can pass DAO results directly.
        if (!KunaiCommonUtil.isCollectionEmpty(source)) {
            target.addAll(source);
        }
    }

    /**
     * Returns an empty list for a null or empty input, so the contains check in the workflow case
     * never sees null.
     */
    private static List titlesOf(final List queries) {
        List titles = new ArrayList();
        if (!KunaiCommonUtil.isCollectionEmpty(queries)) {
            for (Iterator iterator = queries.iterator(); iterator.hasNext(); ) {
                titles.add(((NotificationQuery) iterator.next()).getItem().getTitle());
            }
        }
        return titles;
    }

    /**
     * Every SQL failure in this class maps to code cbmb_database_00001, with the SQLite message
     * kept as the detail.
     */
    private static KunaiException toKunaiException(final SQLException e) {
        KunaiException ke = new KunaiException(e);
        ke.setCode("cbmb_database_00001");
        ke.setDetail(e.getMessage());
        return ke;
    }
}
