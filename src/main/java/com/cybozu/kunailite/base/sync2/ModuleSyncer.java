/*
 * Keeps the stored module menu in step with the module list and lets callers switch modules on or
 * off and swap their order. Each instance holds the base-app database helper returned by
 * DatabaseManager. Every method acquires that helper, hands the database to ModuleStore or
 * ApplicationSettingDao, and releases it in finally. syncModules, saveValue and swapModuleOrder
 * run under one static LOCK, while loadModules reads without it. syncModules either cancels
 * matching entries between listEnabledModules and listModules and saves the difference, or, when
 * listModules returns nothing, regroups the enabled modules and saves them as the whole menu.
 */
package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.base.database.ApplicationSettingDao;
import com.cybozu.kunailite.base.database.ModuleStore;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * プラグイン情報を取得する<br>
 * プラグイン情報をデータベースに保存する<br>
 *
 */
public final class ModuleSyncer {
    /**
     * データベース更新などを同期するためのオブジェクト
     */
    private static final Object LOCK = new Object();

    /**
     * データベースヘルパーのインスタンス
     */
    private ReferenceCountedDatabase dbHelper;

    /**
     * Keys in this set are matched by stripped key in syncModules; any other key is compared in
     * full. All entries are lowercase and contains is case-sensitive, so a stripped key in another
     * case counts as unknown.
     */
    public static final HashSet<String> KNOWN_MODULES = new HashSet<String>();
    static {
        KNOWN_MODULES.add("address");
        KNOWN_MODULES.add("bulletin");
        KNOWN_MODULES.add("mail");
        KNOWN_MODULES.add("message");
        KNOWN_MODULES.add("notification");
        KNOWN_MODULES.add("customapp");
        KNOWN_MODULES.add("space");
        KNOWN_MODULES.add("report");
        KNOWN_MODULES.add("schedule");
        KNOWN_MODULES.add("workflow");
    }

    public ModuleSyncer(Context context) {
        // Built from the application context and AppType.BASE, so the helper belongs to the
        // base-app database rather than to the caller's context object.
        this.dbHelper = DatabaseManager.getInstance(context.getApplicationContext(),
                AppType.BASE);
    }

    /**
     * プラグイン情報を取得する<br>
     */
    public List loadModules(Context context) throws KunaiException {
        // listModules is called with true here but with false in syncModules. The acquire sits
        // inside the try, so release runs even when listModules throws.
        ModuleStore handler = new ModuleStore();
        List newModuleInfos = new ArrayList<ModuleInfo>();
        try {
            newModuleInfos = handler.listModules(context, dbHelper.acquire(), true);
        } finally {
            dbHelper.release();
        }
        return newModuleInfos;
    }

    /**
     * プラグインの情報をデータベース格納する処理<br>
     */
    public void syncModules(Context context) throws KunaiException {
        // LOCK is static, so this block also excludes syncModules, saveValue and swapModuleOrder
        // running on any other ModuleSyncer in the process.
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = dbHelper.acquire();
                /** プラグイン情報をデータベースから取得する */

                ModuleStore handler = new ModuleStore();
                // 現在、すでにあるメニュー情報
                List<ModuleInfo> menuItems = handler.listEnabledModules(db, context);
                // 取得した新しいプラグイン情報
                List<ModuleInfo> newMenuItems = handler.listModules(context, db, false);

                /** プラグイン追加された場合 */
                if (!newMenuItems.isEmpty()) {
                    // システムプラグインを先頭に追加する
                    for (final Map.Entry<String, ModuleInfo> entry : ModuleInfo.getPrimaryModules(context)
                            .entrySet()) {
                        // モバイルモードは使用できない場合は除外する
                        if (entry.getKey().equals("mobilemode")
                                && (!LaunchHelper.isLegacyGaroon(context)
                                || !LaunchHelper.isMarketLauncher(context))) {
                            // mobilemode is kept only when isLegacyGaroon and isMarketLauncher are
                            // both true; if either is false, it is skipped.
                            continue;
                        }

                        // Inserting each entry at index 0 puts the primary modules at the head in
                        // reverse map order: entries A then B yield B, A, and so on. They then
                        // take part in the matching below like any other item.
                        menuItems.add(0, entry.getValue());
                    }

                    // 現在のメニューと取得したプラグインで一致するものを双方から取り除く
                    for (int i = menuItems.size() - 1; i >= 0; i--) {
                        // Both loops run backward, so remove(i) and remove(j) only shift elements
                        // already visited. The break after a match means each item cancels at most
                        // one entry of the other list.
                        final ModuleInfo item = menuItems.get(i);
                        final String itemKey = ModuleInfo.stripPrefix(item.getKey());

                        // 既知か未知
                        final boolean isKnown = KNOWN_MODULES.contains(itemKey);

                        for (int j = newMenuItems.size() - 1; j >= 0; j--) {
                            boolean shouldRemove = false;
                            if (isKnown) {
                                // 既知のプラグインは接頭辞を除いたキーで比較
                                final String newItemKey = ModuleInfo.stripPrefix(newMenuItems.get(j)
                                        .getKey());

                                // Two keys that strip to "Schedule" and "schedule" match here even
                                // when their full keys differ.
                                shouldRemove = itemKey.equalsIgnoreCase(newItemKey);
                            } else {
                                // 未知のプラグインはキー全体で比較
                                final String newItemKey = newMenuItems.get(j).getKey();
                                // An unknown module matches only when the whole keys are equal
                                // ignoring case, so the same name under different prefixes stays
                                // on both lists.
                                shouldRemove = item.getKey().equalsIgnoreCase(newItemKey);
                            }

                            if (shouldRemove) {
                                newMenuItems.remove(j);
                                menuItems.remove(i);
                                break;
                            }
                        }
                    }

                    // データベースに格納する
                    handler.deleteModules(db, newMenuItems);
                    // After matching, newMenuItems holds only stored menu rows whose module is gone
                    // (a switched-off one is not listed, so it keeps its row), and menuItems only
                    // enabled modules missing from the stored menu. The stale rows are deleted
                    // before the new ones are appended.
                    handler.saveModuleOrder(db, menuItems);

                } else {
                    // グループ毎にプラグインを並べ替える
                    final List<ModuleInfo> primaryItems = new ArrayList<ModuleInfo>();
                    final List<ModuleInfo> secondaryItems = new ArrayList<ModuleInfo>();
                    // No menu is stored yet, so the enabled modules are regrouped and saved as the
                    // whole menu.
                    final Iterable<Map.Entry<String, ModuleInfo>> allItems = ModuleInfo.getAllModules()
                            .entrySet();

                    // For each getAllModules entry, in that map's order, matching items are pulled
                    // out of menuItems. The regrouped items therefore follow getAllModules order,
                    // and items that match no entry or fail the isPlugin test stay behind in their
                    // original order.
                    for (final Map.Entry<String, ModuleInfo> entry : allItems) {
                        // 後ろから走査
                        for (int i = menuItems.size() - 1; i >= 0; i--) {
                            final ModuleInfo item = menuItems.get(i);
                            final String itemKey = ModuleInfo.stripPrefix(item.getKey());

                            // 並べ替えの対象か
                            final boolean isPlugin = item.getGroup() == 1
                                    || item.getGroup() == 2
                                    || itemKey.equalsIgnoreCase("customapp")
                                    || itemKey.equalsIgnoreCase("space");

                            // An item qualifies if it is in group 1 or 2, or if its stripped key
                            // is customapp or space whatever its group. Qualifying group 1 items
                            // go to primaryItems; all other qualifying items go to secondaryItems.
                            if (isPlugin && entry.getKey().equalsIgnoreCase(itemKey)) {
                                // The backward scan keeps this removal from skipping items, and it
                                // lets one entry pull out several items that share its key.
                                menuItems.remove(i);

                                if (item.getGroup() == 1) {
                                    primaryItems.add(item);
                                } else {
                                    secondaryItems.add(item);
                                }
                            }
                        }
                    }

                    // ここで追加する
                    menuItems.addAll(0, secondaryItems);
                    // secondaryItems is inserted first and primaryItems then goes in front of it.
                    // Example: primary [S], secondary [B], leftover [X] gives [S, B, X].
                    menuItems.addAll(0, primaryItems);

                    for (final Map.Entry<String, ModuleInfo> entry : ModuleInfo.getPrimaryModules(context)
                            .entrySet()) {
                        // モバイルモードは使用できない場合は除外する
                        if (entry.getKey().equals("mobilemode")) {
                            // Same rule as above: mobilemode is kept only when both launcher
                            // checks pass.
                            if (!LaunchHelper.isLegacyGaroon(context) || !LaunchHelper.isMarketLauncher(context)) {
                                continue;
                            }
                        }

                        // 同期の場合
                        if (entry.getKey().equals("sync")) {
                            // sync is appended after everything else, while each other primary
                            // module is pushed to the front, ending up in reverse map order.
                            menuItems.add(entry.getValue());
                        } else {
                            // その他の場合
                            menuItems.add(0, entry.getValue());
                        }
                    }

                    // データベースに格納
                    handler.saveModuleOrder(db, menuItems);

                }
            } finally {
                // Released whether the branch saved or threw, so each acquire in syncModules is
                // matched by exactly one release.
                dbHelper.release();
            }
        }
    }

    /**
     * 表示の切替を保存する<br>
     *
     * @param id モジュールID
     * @param value 表示の切替
     */
    public void saveValue(String id, String value) throws KunaiException {
        synchronized (LOCK) {
            ModuleStore handler = new ModuleStore();
            try {
                SQLiteDatabase db = dbHelper.acquire();
                // Integer.parseInt throws the unchecked NumberFormatException for a non-numeric
                // value, which escapes past the declared KunaiException; the finally still
                // releases the helper.
                new ApplicationSettingDao(db).updateOnOff(Integer.parseInt(value), id);
            } finally {
                dbHelper.release();
            }
        }
    }

    /**
     * 2つのモジュールの表示順を入れ替える<br>
     *
     * @param firstModuleId モジュールID
     * @param secondModuleId モジュールID
     */
    public void swapModuleOrder(String firstModuleId, String secondModuleId) throws com.cybozu.kunailite.common.exception.KunaiException {
        synchronized (LOCK) {
            ModuleStore handler = new ModuleStore();
            try {
                // ModuleStore performs the swap with the two ids as given. Holding LOCK keeps the
                // swap from interleaving with a syncModules rewrite of the order.
                handler.swapModuleOrder(dbHelper.acquire(), firstModuleId, secondModuleId);
            } finally {
                dbHelper.release();
            }
        }
    }

}
