/*
 * Builds the lists of side-menu modules and keeps their display order in
 * tab_cb_applications_index. createModule turns a stored key and group number into a ModuleInfo
 * using ModuleInfo's static module maps, and both listing methods pass database rows through it.
 * Each listing method has two query paths chosen by LaunchHelper.isApiAtLeast130: the newer path
 * reads application info, settings and icon tables, and the older path reads tab_cb_applications.
 * saveModuleOrder, swapModuleOrder and deleteModules each change the index table inside their own
 * transaction.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ListMode;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.notify.NotificationCounter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ModuleStore {
    /**
     * Group 0 looks up the key in the primary modules and group 2 in all modules; any group
     * outside 0 to 3 gives null. Group 1 uses the main module stored under the key without its
     * prefix, but drops address. It also drops mail when checkMail is set and the mail resource
     * check fails or throws. Group 3 returns a main module for schedule, workflow and
     * notification, and for any other key a new ModuleInfo whose icon and title depend on the
     * stripped key.
     */
    private static ModuleInfo createModule(Context context, String key, int group, boolean checkMail) {
        switch (group) {
            case 0:
                return (ModuleInfo) ModuleInfo.getPrimaryModules(context).get(key);
            case 1:
                ModuleInfo mainModule = (ModuleInfo) ModuleInfo.getMainModules().get(ModuleInfo.stripPrefix(key));
                if (mainModule != null) {
                    if (mainModule.getKey().equalsIgnoreCase("address")) {
                        return null;
                    }
                    if (mainModule.getKey().equalsIgnoreCase("mail") && checkMail) {
                        boolean mailEnabled = false;
                        try {
                            mailEnabled = new MailStore(context).existsResource(R.string.app_mail);
                        } catch (Exception e) {
                            Logger.warning(e);
                        }
                        if (!mailEnabled) {
                            return null;
                        }
                    }
                    // The module is returned under the full key, prefix included, so later lookups
                    // and index rows match the stored key.
                    mainModule.setKey(key);
                }
                return mainModule;
            case 2:
                return (ModuleInfo) ModuleInfo.getAllModules().get(key);
            case 3:
                if (ModuleInfo.stripPrefix(key).equalsIgnoreCase("schedule") || ModuleInfo.stripPrefix(key).equalsIgnoreCase("workflow") || ModuleInfo.stripPrefix(key).equalsIgnoreCase("notification")) {
                    ModuleInfo builtInModule = (ModuleInfo) ModuleInfo.getMainModules().get(ModuleInfo.stripPrefix(key));
                    if (builtInModule != null) {
                        builtInModule.setKey(key);
                    }
                    return builtInModule;
                }
                ModuleInfo customModule = new ModuleInfo();
                customModule.setGroup(group);
                customModule.setKey(key);
                // bulletin, address, customapp and space get both an icon and a title resource.
                // report and every other key get only an icon; listModules sets the title of group
                // 3 modules from the info row.
                if (ModuleInfo.stripPrefix(key).equalsIgnoreCase("bulletin")) {
                    customModule.setMenuIconRes(R.drawable.sidemenu_bulletin);
                    customModule.setTitleRes(R.string.module_bulletin);
                    return customModule;
                } else if (ModuleInfo.stripPrefix(key).equalsIgnoreCase("report")) {
                    customModule.setMenuIconRes(R.drawable.sidemenu_multireport);
                    return customModule;
                } else if (ModuleInfo.stripPrefix(key).equalsIgnoreCase("address")) {
                    customModule.setMenuIconRes(R.drawable.sidemenu_defaultapp);
                    customModule.setTitleRes(R.string.module_address);
                    return customModule;
                } else if (ModuleInfo.stripPrefix(key).equalsIgnoreCase("customapp")) {
                    customModule.setMenuIconRes(R.drawable.sidemenu_customapp);
                    customModule.setTitleRes(R.string.notification_title_module_customapp);
                    return customModule;
                } else if (ModuleInfo.stripPrefix(key).equalsIgnoreCase("space")) {
                    customModule.setMenuIconRes(R.drawable.sidemenu_space);
                    customModule.setTitleRes(R.string.notification_title_module_space);
                    return customModule;
                } else {
                    customModule.setMenuIconRes(R.drawable.sidemenu_defaultapp);
                    return customModule;
                }
            default:
                return null;
        }
    }

    /**
     * Deletes the index row of each module by its key, all in one transaction. If any delete
     * throws, setTransactionSuccessful is never reached. An empty list commits an empty
     * transaction.
     */
    public void deleteModules(SQLiteDatabase database, List list) {
        try {
            database.beginTransaction();
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                database.delete("tab_cb_applications_index", "col_module_id=?", new String[]{((ModuleInfo) it.next()).getKey()});
            }
            database.setTransactionSuccessful();
        } finally {
            KunaiCommonUtil.endTransactionIfActive(database);
        }
    }

    /**
     * The settings table's col_on_off = 1 filter is applied in the query itself, so switched-off
     * modules never reach createModule. Mail availability is always checked here.
     */
    public List listEnabledModules(SQLiteDatabase database, Context context) throws KunaiException {
        Cursor cursor = null;
        boolean spaceSupported;
        ArrayList list = new ArrayList();
        try {
            if (LaunchHelper.isApiAtLeast130(context)) {
                // Browser type 0 maps to group 1 (a main module) and any other value to group 3.
                // Grouping by module id yields one row per module, ordered by browser type and
                // then insertion id.
                cursor = database.rawQuery("select A.col_module_id,A.col_browser_type,A.col_url from tab_cb_applications_info A,tab_cb_applications_setting B where A.col_module_id = B.col_module_id and B.col_on_off = 1 group by A.col_module_id order by A.col_browser_type,A._id", null);
                while (cursor.moveToNext()) {
                    ModuleInfo module = createModule(context, cursor.getString(0), cursor.getInt(1) == 0 ? 1 : 3, true);
                    String moduleName = ModuleInfo.stripPrefix(cursor.getString(0));
                    if (module != null) {
                        if (module.getGroup() == 3) {
                            module.setUrl(cursor.getString(2));
                        } else if (module.getGroup() == 1 && h.e(cursor.getString(2)) && !moduleName.equalsIgnoreCase("notification")) {
                            continue;
                        }
                        // A module is added only if h.e(url) is false and h.c(url) is true for its
                        // own URL. For group 3 modules this is the URL just copied from the row.
                        if (!h.e(module.getUrl()) && h.c(module.getUrl())) {
                            list.add(module);
                        }
                    }
                }
            } else {
                // A type is listed only if its setting is on and its own col_status is 1.
                cursor = database.rawQuery("select A.col_type from tab_cb_applications A,tab_cb_applications_setting B where A.col_type = B.col_module_id and B.col_on_off = 1 and A.col_status = 1", null);
                HashMap allModules = ModuleInfo.getAllModules();
                boolean hasNotification = false;
                while (cursor.moveToNext()) {
                    String moduleName = ModuleInfo.stripPrefix(cursor.getString(0));
                    if (allModules.containsKey(moduleName)) {
                        // Once a notification row is seen the flag stays true; later rows cannot
                        // reset it.
                        if (!hasNotification) {
                            if (moduleName.equalsIgnoreCase("notification")) {
                                hasNotification = true;
                            } else {
                                hasNotification = false;
                            }
                        }
                        if (moduleName.equalsIgnoreCase("space")) {
                            // space is listed only when the stored version is non-empty, the
                            // stored product equals the expected product string, and
                            // isVersionLower does not put the version below "3.6.0".
                            String product = h.b("kunai_system_setting", "product", "", context.getApplicationContext());
                            String version = h.b("kunai_system_setting", "version", "", context.getApplicationContext());
                            if (h.e(version) || !product.equals("Garoon") || LaunchHelper.isVersionLower(version, "3.6.0")) {
                                spaceSupported = false;
                            } else {
                                spaceSupported = true;
                            }
                            if (!spaceSupported) {
                                continue;
                            }
                        }
                        // address is never listed on this path, and mail only when the mail store
                        // reports its resource.
                        if (!moduleName.equalsIgnoreCase("address")) {
                            if (moduleName.equalsIgnoreCase("mail")) {
                                boolean mailEnabled = false;
                                try {
                                    mailEnabled = new MailStore(context).existsResource(R.string.app_mail);
                                } catch (Exception e) {
                                    Logger.warning(e);
                                }
                                if (!mailEnabled) {
                                    continue;
                                }
                            }
                            list.add(allModules.get(moduleName));
                        }
                    }
                }
                NotificationCounter notificationCounter = new NotificationCounter(context);
                // If no notification row was listed but the notification resource exists, the
                // notification main module is appended at the end of the list.
                if (!hasNotification && notificationCounter.existsResource(R.string.app_notification)) {
                    list.add(ModuleInfo.getMainModules().get("notification"));
                }
            }
            return list;
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /**
     * Returns every module in index order (col_index, then _id for ties) that createModule can
     * build and that is not switched off. visible requires the notification resource to exist, and
     * on the newer path also a non-zero col_notification_support in the info row.
     */
    public List listModules(Context context, SQLiteDatabase database, boolean checkMail) throws KunaiException {
        Cursor cursor = null;
        ArrayList list = new ArrayList();
        try {
            NotificationCounter notificationCounter = new NotificationCounter(context);
            boolean existsResource = notificationCounter.existsResource(R.string.app_notification);
            // A module switched off in its settings is not listed, but keeps its row, and so its
            // place, for when it is switched on again.
            ApplicationSettingDao settings = new ApplicationSettingDao(database);
            if (LaunchHelper.isApiAtLeast130(context)) {
                // Left joins keep index rows that lack info or icon rows; ifnull then gives a
                // browser type of -1. That value is non-zero, so index types 1 and 3 resolve to
                // group 3. Only icons of the NORMAL list mode are joined. Columns: 0 id, 1 index,
                // 2 browser type, 3 name, 4 URL, 5 notification support, 6 icon path, 7 type.
                cursor = database.rawQuery("select A.col_module_id,A.col_index,ifnull(B.col_browser_type,-1) as col_browser_type, B.col_module_name,B.col_url, B.col_notification_support,C.col_icon_path,A.col_type from tab_cb_applications_index A  left join tab_cb_applications_info B on (A.col_module_id = B.col_module_id) left join tab_cb_applications_icon_info C on (B.col_module_id = C.col_module_id and C.col_icon_type=?) order by A.col_index,A._id", new String[]{String.valueOf(ListMode.NORMAL.getCode())});
                while (cursor.moveToNext()) {
                    ModuleInfo moduleInfo;
                    // types 1 and 3 are resolved from the browser type of the module info
                    if (cursor.getInt(7) == 3 || cursor.getInt(7) == 1) {
                        moduleInfo = createModule(context, cursor.getString(0), cursor.getInt(2) == 0 ? 1 : 3, checkMail);
                    } else {
                        // Any other stored type is passed straight through as the group; a type
                        // createModule does not know yields null and the row is skipped.
                        moduleInfo = createModule(context, cursor.getString(0), cursor.getInt(7), checkMail);
                    }
                    if (moduleInfo != null && !isSwitchedOff(settings, cursor.getString(0))) {
                        if (moduleInfo.getGroup() == 3) {
                            // Group 3 modules take title, URL and icon from the joined rows. Group
                            // 1 modules take only title and icon, keeping the URL from the main
                            // module.
                            moduleInfo.setTitle(cursor.getString(3));
                            moduleInfo.setUrl(cursor.getString(4));
                            moduleInfo.setMenuIconPath(cursor.getString(6));
                        } else if (moduleInfo.getGroup() == 1) {
                            moduleInfo.setTitle(cursor.getString(3));
                            moduleInfo.setMenuIconPath(cursor.getString(6));
                        }
                        boolean visible = existsResource && cursor.getInt(5) != 0;
                        moduleInfo.setVisible(visible);
                        list.add(moduleInfo);
                    }
                }
            } else {
                cursor = database.query("tab_cb_applications_index", new String[]{"col_module_id", "col_type", "col_index"}, null, null, null, null, "col_index,_id");
                while (cursor.moveToNext()) {
                    ModuleInfo module = createModule(context, cursor.getString(0), cursor.getInt(1), checkMail);
                    if (module != null && !isSwitchedOff(settings, cursor.getString(0))) {
                        module.setVisible(existsResource);
                        list.add(module);
                    }
                }
            }
            return list;
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /** Whether the module has a setting row that is off; one without a row ("Sync now", ...) is not. */
    private static boolean isSwitchedOff(ApplicationSettingDao settings, String key) {
        // A null id list means no module counts as switched off.
        List ids = settings.getEnabledModuleIds();
        return ids != null && ids.contains(key) && !settings.isEnabled(key);
    }

    /**
     * Appends the modules after the current highest col_index in list order; with a maximum of 5,
     * two modules get 6 and 7. Each module's group is stored as col_type, which listModules later
     * passes to createModule. Rows are only inserted; existing rows for the same key are left as
     * they are.
     */
    public void saveModuleOrder(SQLiteDatabase database, List list) {
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.rawQuery("select max(col_index) from tab_cb_applications_index", null);
            int i = 0;
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ModuleInfo moduleInfo = (ModuleInfo) it.next();
                ContentValues contentValues = new ContentValues();
                contentValues.put("col_module_id", moduleInfo.getKey());
                i++;
                contentValues.put("col_index", Integer.valueOf(i));
                contentValues.put("col_type", Integer.valueOf(moduleInfo.getGroup()));
                database.insert("tab_cb_applications_index", null, contentValues);
            }
            database.setTransactionSuccessful();
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
            KunaiCommonUtil.endTransactionIfActive(database);
        }
    }

    /**
     * Swaps the col_index of two modules. If A is at 2 and B at 5, A becomes 5 and B becomes 2.
     * Unless exactly two rows match, nothing is changed and the transaction is not marked
     * successful; passing the same id twice is one such case.
     */
    public void swapModuleOrder(SQLiteDatabase database, String firstModuleId, String secondModuleId) {
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query("tab_cb_applications_index", new String[]{"col_module_id", "col_index"}, "col_module_id=? or col_module_id =?", new String[]{firstModuleId, secondModuleId}, null, null, null);
            if (cursor.getCount() == 2) {
                String[][] rows = (String[][]) Array.newInstance(String.class, 2, 2);
                int i = 0;
                while (cursor.moveToNext()) {
                    rows[i] = new String[2];
                    rows[i][0] = cursor.getString(0);
                    // The index is kept as text and parsed back with Integer.parseInt when it is
                    // written.
                    rows[i][1] = String.valueOf(cursor.getInt(1));
                    i++;
                }
                // each module takes the other's index
                ContentValues contentValues = new ContentValues();
                contentValues.put("col_index", Integer.valueOf(Integer.parseInt(rows[1][1])));
                // The second update reuses the same ContentValues, replacing its col_index with
                // the first row's old value.
                database.update("tab_cb_applications_index", contentValues, "col_module_id=?", new String[]{rows[0][0]});
                contentValues.put("col_index", Integer.valueOf(Integer.parseInt(rows[0][1])));
                database.update("tab_cb_applications_index", contentValues, "col_module_id=?", new String[]{rows[1][0]});
                database.setTransactionSuccessful();
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
            KunaiCommonUtil.endTransactionIfActive(database);
        }
    }
}
