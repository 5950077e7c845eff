/*
 * Synchronises the local record database for the apps listed in the base database, and offers
 * queries over that app list. applySettings runs only when existsAppNotification is true. It loads
 * the apps through loadItems, drops those that AppTypeMatcher.resolveAliases recognises, and syncs
 * each remaining app's records in the MOBILEAPP database while dispatching progress. It then
 * clears stored records whose parent key was not synced in this run. loadAll, loadItems and
 * queryItems each acquire the BASE database, query ApplicationInfoDao, release it in finally, and
 * rethrow SQLException as a KunaiException with a database error code.
 */
package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.database.ApplicationInfoDao;
import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Class that will sync the local information
 * 
 *
 */
public class LocalDataSync extends DbRepository implements NotifySettings {

  /**
   * Constructor
   * @param context
   */
  public LocalDataSync (Context context) {
    super(context);
  }

  @Override
  @SneakyThrows
  public void applySettings (boolean isSyncDelete, boolean isSyncServer, 
      boolean isResourceOnly) {
    // check
    if (existsAppNotification()) {
      // notification
      dispatchNotification(R.string.sync_common_notification, -1, -1);

      // Load Everything
      List<AppInfo> list = loadItems(null, false);
      if (!KunaiCommonUtil.isCollectionEmpty(list)) {
        // remove stuff that should not be loaded
        List<AppInfo> tmpList = new ArrayList<AppInfo>();
        // Apps for which resolveAliases returns non-null are collected and removed, so only the
        // others reach the generic record sync below.
        for (AppInfo appInfo : list) {
          if (AppTypeMatcher.resolveAliases(appInfo.getTitle()) != null) {
            tmpList.add(appInfo);
          }
        }
        list.removeAll(tmpList);
      }
      
      // load database services
      String formatTitle = context.getString(R.string.sync_info);
      ItemQuery query = new ItemQuery();
      
      // Transfer to the lowest level for database items.
      ReferenceCountedDatabase database = DatabaseManager.getInstance(context, 
          AppType.MOBILEAPP);
      RecordSyncRepository dbService = new RecordSyncRepository(context, 
          database);

      // determine the range
      List<String> syncList = null;
      if (!KunaiCommonUtil.isCollectionEmpty(list)) {
        syncList = new ArrayList<String>();
        // The list is non-empty here, so the divisor is never zero. With 3 apps the step is 33 and
        // the limits go 33, 66, 99. With more than 100 apps the step is 0 and progress stays at 0
        // until the value set after the loop.
        int step = 100 / list.size();
        // sync the various modules
        int i = 0;
        for (AppInfo appInfo : list) {
          // make message
          String status = String.format(formatTitle, appInfo.getUrl(), "");
          query.setKeyword(status);
          // Each app dispatches twice: once with its new status text and the limit at 0, then
          // again with the running progress after its sync.
          query.setLimit(0);
          dispatchResult(query);

          // sync and dispatch events
          dbService.synchronize(appInfo.getTitle(), KunaiCommonUtil.getSyncPeriod(
              context, appInfo.getTitle()));
          syncList.add(appInfo.getTitle());
          i += step;
          query.setLimit(i);
          dispatchResult(query);

        } // for each type
      } // if

      // dispatch event
      query.setLimit(95);
      dispatchResult(query);

      // Delete
      ReferenceCountedDatabase resdatabase = DatabaseManager.getInstance(
          context, AppType.MOBILEAPP);
      RecordSyncRepository dbsservice = new RecordSyncRepository(
          context, resdatabase);

      // Get existing
      List<String> keys = dbsservice.getAll();
      if (!KunaiCommonUtil.isCollectionEmpty(keys)) {
        // clear out
        if (!KunaiCommonUtil.isCollectionEmpty(syncList)) {
          keys.removeAll(syncList);
        }

        // Remove
        for (String key : keys) {
          // Each remaining key has its records cleared, so data for apps dropped from the list
          // does not linger.
          dbsservice.clearByParent(key);
        }
      } // if 

      // notify complete
      dispatchNotification(R.string.sync_common_notification, -1, 5);
    } // if
  } // applySettings

  @Override
  public boolean isEnabled () {
    return false;
  }

  @Override
  public String formatLabel (TransferTask label) {
    return null;
  }

  /**
   * clear database
   */
  public void clearLocal () {
    // Create the service
    ReferenceCountedDatabase database = DatabaseManager.getInstance(context, 
        AppType.MOBILEAPP);
    // Resets the same MOBILEAPP record database that applySettings synchronises.
    RecordSyncRepository service = new RecordSyncRepository(context, database);
    service.resetDatabase();
  } // clearLocal

  /**
   * load the database provider service
   * @return the list of app infos
   */
  @SneakyThrows
  public List<AppInfo> loadAll () throws KunaiException {
    // call the database
    ReferenceCountedDatabase obj = DatabaseManager.getInstance(
        context, AppType.BASE);
    // The acquire is paired with the release in finally, so the reference count drops even when
    // the query throws.
    SQLiteDatabase database = obj.acquire();

    // Load
    List<AppInfo> appList = null;
    try {
      // create local
      ApplicationInfoDao doa = new ApplicationInfoDao(database);

      // get all
      appList = doa.getAppsWithIcons();
    } catch (SQLException e) {
      KunaiException ex = new KunaiException(e);
      // Wraps the SQLException as the cause, with its message as the detail, under a fixed
      // database error code.
      ex.setCode("cbmb_database_00001");
      ex.setDetail(e.getMessage());
      throw ex;
    } finally {
      obj.release();
    } // try

    // return
    return appList;
  } // loadAll

  @SneakyThrows
  public List<AppInfo> loadItems (String keyword, boolean isTitleOnly) throws KunaiException {
    // call the database
    ReferenceCountedDatabase obj = DatabaseManager.getInstance(
        context, AppType.BASE);
    SQLiteDatabase database = obj.acquire();

    // Load
    List<AppInfo> appList = null;
    try {
      // create local
      ApplicationInfoDao doa = new ApplicationInfoDao(database);

      // keyword and isTitleOnly are passed straight to the DAO; applySettings calls this with null
      // and false.
      appList = doa.getNotificationApps(keyword, isTitleOnly);
      if (!KunaiCommonUtil.isCollectionEmpty(appList)) {
        // drop notification and address apps, and unversioned apps without an id alias
        List<AppInfo> tmpList = new ArrayList<AppInfo>();
        for (AppInfo app : appList) {
          String title = app.getTitle();
          // Notification and address apps are always dropped. Other apps are dropped only when
          // their version code is 0 and resolveIdAliases returns null.
          if (AppTypeMatcher.isNotificationApp(title)
              || AppTypeMatcher.isAddressApp(title)
              || (app.getVersionCode() == 0 && AppTypeMatcher.resolveIdAliases(
                  title) == null)) {
            tmpList.add(app);
          }  
        }
        appList.removeAll(tmpList);
      }
    } catch (SQLException e) {
      KunaiException ex = new KunaiException(e);
      ex.setCode("cbmb_database_00001");
      ex.setDetail(e.getMessage());
      throw ex;
    } finally {
      obj.release();
    } // try

    // return
    return appList;
  } // loadItems

  @SneakyThrows
  public String queryItems (String[] appKeyModuleIds) {
    // call the database
    ReferenceCountedDatabase obj = DatabaseManager.getInstance(
        context, AppType.BASE);
    SQLiteDatabase database = obj.acquire();

    // Load
    String moduleId = null;
    try {
      // create local
      ApplicationInfoDao doa = new ApplicationInfoDao(database);

      // SpaceSync passes the aliases of its app prefix here and uses the returned module id both
      // as the sync key and for the sync-period lookup.
      moduleId = doa.findFirstModuleId(appKeyModuleIds);


    } catch (SQLException e) {
      KunaiException ex = new KunaiException(e);
      ex.setCode("cbmb_database_00001");
      ex.setDetail(e.getMessage());
      throw ex;
    } finally {
      obj.release();
    } // try

    // return
    return moduleId;
  } // queryItems

} // LocalDataSync
