/*
 * Gathers rows still held locally in three per-app databases into one map: favourite schedule
 * events, the message table's message list and all mail summaries. Each database is a
 * reference-counted handle obtained from DatabaseManager in the constructor. collectPendingData
 * acquires all three handles, then wraps each read in a try/finally that releases that database's
 * handle. Empty lists are left out, and a result with no entries becomes null.
 */
package com.cybozu.kunailite.notify;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.dao.MailDao;
import com.cybozu.kunailite.message.database.MessageTable;
import com.cybozu.kunailite.schedule.database.ScheduleEventDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * スケジュール・メッセージ・メールの各DBからデータを集める。
 */
public class PendingDataLoader extends DbRepository {
    /**
     * Handles fetched once per loader; every call to collectPendingData acquires them and releases
     * them again.
     */
    private final ReferenceCountedDatabase messageDb;
    private final ReferenceCountedDatabase scheduleDb;
    private final ReferenceCountedDatabase mailDb;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public PendingDataLoader(final Context context) {
        super(context);
        messageDb = DatabaseManager.getInstance(this.context, AppType.MESSAGE);
        scheduleDb = DatabaseManager.getInstance(this.context, AppType.SCHEDULE);
        mailDb = DatabaseManager.getInstance(this.context, AppType.MAIL);
    }

    /**
     * 各DBのデータを取得して返す。
     *
     * @return アプリ種別のプレフィックスをキーとするマップ。データが無い場合はnull。
     */
    public Map collectPendingData() throws KunaiException {
        // Keys are AppType prefixes and values are the raw lists, e.g. favourite events sit under
        // AppType.SCHEDULE.getPrefix().
        final Map ret = new HashMap();
        // All three handles are acquired before any read; each finally block below releases
        // exactly one of them.
        final SQLiteDatabase mdb = messageDb.acquire();
        final SQLiteDatabase sdb = scheduleDb.acquire();
        final SQLiteDatabase mldb = mailDb.acquire();

        try {
            final List favs = new ScheduleEventDao(sdb).listFavoriteEvents();
            // An empty list adds no key, so any key that is present maps to a non-empty list.
            if (!KunaiCommonUtil.isCollectionEmpty(favs)) {
                ret.put(AppType.SCHEDULE.getPrefix(), favs);
            }
        } finally {
            scheduleDb.release();
        }
        try {
            final List drafts = new MessageTable(mdb).getMessageList();
            if (!KunaiCommonUtil.isCollectionEmpty(drafts)) {
                ret.put(AppType.MESSAGE.getPrefix(), drafts);
            }
        } finally {
            messageDb.release();
        }
        try {
            final List changed = new MailDao(mldb).getAllMailSummaries();
            if (!KunaiCommonUtil.isCollectionEmpty(changed)) {
                ret.put(AppType.MAIL.getPrefix(), changed);
            }
        } finally {
            mailDb.release();
        }

        // Null instead of an empty map: e.g. no favourites, no messages and no mail summaries
        // gives null, so callers test once for nothing pending.
        if (ret.size() > 0) {
            return ret;
        } else {
            return null;
        }
    }
}
