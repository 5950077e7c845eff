package com.cybozu.kunailite.base.sync2;

import android.content.Context;

import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;

import lombok.SneakyThrows;

/**
 * class for sync routines
 *
 */
public class SpaceSync extends DbRepository implements NotifySettings {

  /**
   * Constructor to initialize the space sync
   * @param context
   */
  public SpaceSync (Context context) {
    super(context);
  }

  /**
   * Sync the application
   */
  private void syncApp () {
    // get app type
    AppType appType = getAppType();

    // get title
    int titleRes = LaunchHelper.getModuleTitleRes(appType);

    // notification
    dispatchNotification(titleRes, -1, 0);

    // repository for this app's records
    RecordSyncRepository service = new RecordSyncRepository(context, appType);
    
    // get names
    int minutes;
    // By default the app type prefix is both the repository key and the period key source.
    String appName = appType.getPrefix();
    // When isApiAtLeast130 holds, the prefix is resolved through aliases to a module id. That id
    // becomes both the sync period key and the repository key, and may be null if nothing matches.
    if (LaunchHelper.isApiAtLeast130(context)) {
      // resolve via api
      LocalDataSync sync = new LocalDataSync(context);
      String[] aliases = AppTypeMatcher.resolveAliases(appName);
      String moduleId = sync.queryItems(aliases);
      minutes = KunaiCommonUtil.getSyncPeriod(context, moduleId);
      appName = moduleId;
    } else {
      // Older APIs use getAppName for the period while still syncing under the prefix.
      minutes = KunaiCommonUtil.getSyncPeriod(context, getAppName());
    }
    
    // sync the various modules
    service.synchronize(appName, minutes);

    // dispatch event
    dispatchNotification(titleRes, -1, 5);
  } // syncApp

  /**
   * get the application type to sync
   * @return the app type
   */
  public AppType getAppType () {
    // Subclasses override this and getAppName together to switch the database and module name.
    return AppType.SPACE;
  }

  /**
   * get the application name for the application
   * @return the application name
   */
  protected String getAppName () {
    return ModuleType.SPACE.name().toLowerCase();
  }

  /**
   * Records are synced only when isResourceOnly and isSyncDelete are both set and an app
   * notification exists. Every other case resets this app's database. isSyncServer is ignored.
   */
  @Override
  @SneakyThrows
  public void applySettings(boolean isSyncDelete, boolean isSyncServer, 
      boolean isResourceOnly) {
    // check
    if (isResourceOnly && isSyncDelete) {
      // notification check
      if (existsAppNotification()) {
        // sync
        syncApp();

      } else {
        // Create the service
        RecordSyncRepository dbService = new RecordSyncRepository(
            context, getAppType());
        dbService.resetDatabase();
      } // if

    } else {
      // Create the service
      RecordSyncRepository dbService = new RecordSyncRepository(
          context, getAppType());
      dbService.resetDatabase();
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

} // SpaceSync
