/*
 * Reads and writes the module menu settings kept in the local SQLite database. Each public method
 * acquires the database from the inherited dbHelper, wraps it in a DAO or AppTable, runs one query
 * or update, and releases the helper in finally. Any SQLException is rethrown as KunaiException
 * with code cbmb_database_00001 and the exception message as detail. getMenuItems is the one
 * composite path: when LaunchHelper.isApiAtLeast130 holds, it returns the rows from
 * ApplicationInfoDao; otherwise it builds a fixed menu by calling hasModule, findModule and
 * hasItem for each built-in module, nesting their acquire and release inside its own.
 */
package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.database.AppTable;
import com.cybozu.kunailite.base.database.ApplicationInfoDao;
import com.cybozu.kunailite.base.database.ApplicationSettingDao;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * プラグインのメニューに関する情報を保持するクラス
 *
 */
public class ModuleMenuStore extends DbRepository {
    /**
     * コンストラクタ<br>
     */
    public ModuleMenuStore(Context context) {
        // Hands the context to DbRepository, which supplies the dbHelper and context fields that
        // every method below reads.
        super(context);
    }

    /**
     * メニューの表示状態を保存<br>
     */
    public boolean saveItem(int id, String key) throws KunaiException {
        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        // Each method opens the helper before its try and closes it in finally, so every acquire() is
        // paired with exactly one release() on both the success and the failure path.
        try {
            // updateOnOff takes the int first and the string second; ModuleSyncer.saveValue fills
            // these with the parsed switch value and the module id, in that order.
            ApplicationSettingDao dao = new ApplicationSettingDao(db);
            dao.updateOnOff(id, key);
        } catch (SQLException e) {
            // Every method in this class uses this same code and wraps the original SQLException,
            // so only the detail message tells one failing query from another.
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }
        // Every path that reaches this line returns true; a failed update leaves by the thrown
        // KunaiException instead.
        return true;
    }

    /**
     * 指定の文字列を含むモジュールIDを検索<br>
     * 見つからない場合は指定の文字列をそのまま返却する
     */
    public String findModule(String targetId) throws KunaiException {
        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        try {
            AppTable AppTable = new AppTable(db);
            List<String> list = AppTable.getAllTypes();
            // Scans the stored types in the order getAllTypes returns them and takes the first one
            // that contains targetId as a case-sensitive substring. Example: with types
            // ["x_schedule", "schedule"] and target "schedule", the result is "x_schedule" because
            // it comes first. A null targetId makes contains throw NullPointerException.
            for (String compId : list) {
                if (compId.contains(targetId)) {
                    targetId = compId;
                    // Stopping at the first hit means a later, exact match can never replace an
                    // earlier partial one.
                    break;
                }

            }
        } catch (SQLException e) {
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }

        // Also reached after a full scan with no match or with an empty type list, in which case
        // the caller's string comes back unchanged.
        return targetId;
    }

    /**
     * アクティビティの表示状態を返却<br>
     */
    public boolean hasItem(String id) throws KunaiException {
        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        try {
            ApplicationSettingDao dao = new ApplicationSettingDao(db);
            // The result of isEnabled is computed before finally runs, so the helper is released
            // only after the read has finished.
            return dao.isEnabled(id);
        } catch (SQLException e) {
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }
    }

    /**
     * メニューリストの返却<br>
     */
    public List<ModuleInfo> getMenuItems() throws KunaiException {

        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        // Starts as an empty list, so the method returns an empty list rather than null when no
        // built-in module is found. The API branch replaces this list with the DAO's own list.
        List list = new ArrayList();
        try {

            // Picks between two sources: the app list stored through ApplicationInfoDao, or the
            // hand-built list below. The hand-built list has up to eight entries, appended in the
            // fixed order schedule, message, workflow, mail, bulletin, space, customapp, address.
            if (LaunchHelper.isApiAtLeast130(context)) {
                ApplicationInfoDao applicationInfoDao = new ApplicationInfoDao(db);
                list = applicationInfoDao.getAppItems();
            } else {

                // スケジュールメニュー
                ModuleType scheduleKey = ModuleType.SCHEDULE;
                // Each fixed entry is added only if hasModule finds its lowercase name. The stored
                // key is whatever findModule resolves, which may be a longer type id containing
                // that name. Both calls acquire and release dbHelper again while the outer acquire is
                // still held.
                if (hasModule("SCHEDULE".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    // findModule gets the same lowercase name that hasModule just confirmed, so
                    // the key is the first stored type containing that name, or the name itself.
                    info.setKey(findModule("SCHEDULE".toLowerCase()));
                    info.setIconRes(R.drawable.schedule);
                    info.setTitle(context.getString(R.string.module_schedule));
                    // Group 1 entries also get an activity class. Bulletin, space and customapp
                    // below are group 3 and set none.
                    info.setGroup(1);
                    info.setActivityClass(ModuleInfo.scheduleActivity);
                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }
                    list.add(info);
                }

                // メッセージメニュー
                ModuleType messageKey = ModuleType.MESSAGE;
                if (hasModule("MESSAGE".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("MESSAGE".toLowerCase()));
                    info.setIconRes(R.drawable.message);
                    info.setTitle(context.getString(R.string.module_message));
                    info.setGroup(1);
                    info.setActivityClass(ModuleInfo.messageActivity);
                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }
                    list.add(info);
                }

                // ワークフロー
                ModuleType workflowKey = ModuleType.WORKFLOW;
                if (hasModule("WORKFLOW".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("WORKFLOW".toLowerCase()));
                    info.setIconRes(R.drawable.workflow);
                    info.setTitle(context.getString(R.string.module_workflow));
                    info.setGroup(1);
                    info.setActivityClass(ModuleInfo.workflowActivity);
                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }
                    list.add(info);
                }

                // メール
                ModuleType mailKey = ModuleType.MAIL;
                if (hasModule("MAIL".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("MAIL".toLowerCase()));
                    info.setIconRes(R.drawable.mail);
                    info.setTitle(context.getString(R.string.module_mail));
                    info.setGroup(1);
                    info.setActivityClass(ModuleInfo.mailActivity);
                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }
                    list.add(info);
                }

                // 掲示板
                ModuleType bulletinKey = ModuleType.BULLETIN;
                if (hasModule("BULLETIN".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("BULLETIN".toLowerCase()));
                    info.setIconRes(R.drawable.bulletin);
                    // Bulletin, space and customapp take their titles from notification_title
                    // strings, not module strings.
                    info.setTitle(context.getString(R.string.notification_title_module_bulletin));
                    info.setGroup(3);

                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }

                    list.add(info);
                }

                // スペース
                ModuleType spaceKey = ModuleType.SPACE;
                if (hasModule("SPACE".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("SPACE".toLowerCase()));
                    info.setIconRes(R.drawable.space);
                    info.setTitle(context.getString(R.string.notification_title_module_space));
                    info.setGroup(3);

                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }

                    list.add(info);
                }

            
                // Custom Appメニュー
                ModuleType customAppKey = ModuleType.CUSTOMAPP;
                if (hasModule("CUSTOMAPP".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("CUSTOMAPP".toLowerCase()));
                    info.setIconRes(R.drawable.customapp);
                    info.setTitle(context.getString(R.string.notification_title_module_customapp));
                    info.setGroup(3);

                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }

                    list.add(info);
                }

                // アドレス
                ModuleType addressKey = ModuleType.ADDRESS;
                if (hasModule("ADDRESS".toLowerCase())) {
                    ModuleInfo info = new ModuleInfo();
                    info.setKey(findModule("ADDRESS".toLowerCase()));
                    info.setIconRes(R.drawable.addressbook);
                    info.setTitle(context.getString(R.string.module_address));
                    info.setGroup(1);
                    // Address is appended last even though it is group 1, so the resulting list is
                    // not ordered by group.
                    info.setActivityClass(ModuleInfo.addressActivity);
                    if (hasItem(info.getKey())) {
                        // 表示のリストに含めるか
                    }
                    list.add(info);
                }

            }

        } catch (SQLException e) {
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }
        // Entries are only ever appended, so the order is exactly the check order above.
        return list;
    }

    /**
     * バージョンチェック<br>
     *
     * @param key モジュール
     */
    public boolean isEnabledFor(String key) throws KunaiException {
        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        try {
            // Defaults to true. When LaunchHelper.isApiAtLeast130 is false, every key counts as
            // enabled without querying, even though the database was acquired.
            boolean isEnabled = true;

            if (LaunchHelper.isApiAtLeast130(context)) {
                ApplicationInfoDao appinfodao = new ApplicationInfoDao(db);
                // Only on this branch does the answer come from the key's notification support in
                // ApplicationInfoDao.
                isEnabled = appinfodao.isNotificationSupported(key);
            }

            return isEnabled;
        } catch (SQLException e) {
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }
    }

    /**
     * モジュールIDのリストを返却<br>
     */
    public List listAll() throws KunaiException {
        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        try {
            ApplicationSettingDao dao = new ApplicationSettingDao(db);
            // The enabled state here comes from ApplicationSettingDao, the same DAO saveItem and
            // hasItem use. hasModule instead asks AppTable.
            List listAppItems = dao.getEnabledModuleIds();
            return listAppItems;
        } catch (SQLException e) {
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }
    }

    /**
     * モジュールの存在を確認<br>
     */
    public boolean hasModule(String key) throws KunaiException {
        // ロックする
        SQLiteDatabase db = dbHelper.acquire();
        try {
            AppTable dao = new AppTable(db);
            // The key is matched as given; getMenuItems passes lowercase names such as "schedule".
            return dao.isEnabled(key);
        } catch (SQLException e) {
            KunaiException se = new KunaiException(e);
            se.setCode("cbmb_database_00001");
            se.setDetail(e.getMessage());
            throw se;
        } finally {
            dbHelper.release();
        }
    }

}
