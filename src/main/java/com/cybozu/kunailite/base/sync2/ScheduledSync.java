package com.cybozu.kunailite.base.sync2;

import android.content.Context;

import com.cybozu.kunailite.base.services.UserDataService;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import lombok.SneakyThrows;

/**
 * Runs the scheduled sync when applying this.
 * 
 *
 */
public class ScheduledSync extends BaseSyncTask {
  
  private boolean fullSync;
  
  /**
   * @param context
   */
  public ScheduledSync (Context context, boolean fullSync) {
    // Passes true to the base task; reset clears its state before each run.
    super(context, true);
    this.fullSync = fullSync;
  }

  @Override
  @SneakyThrows
  public void applySettings (boolean isSyncDelete, boolean isSyncServer, 
      boolean isResourceOnly) {
    reset();

    // perform
    if (KunaiCommonUtil.isPreferenceStale(
        "syncTimeSchedule", context)) {
      // Runs only when the "syncTimeSchedule" time is stale. The time is saved after the run, so
      // if runSyncTask throws, the time is not updated and the run is retried.
      runSyncTask(true);
      KunaiCommonUtil.saveLastSyncTime(
          "syncTimeSchedule", context);
    }
    
    // Check to see if the sync needed
    if (this.fullSync) {
      // Get the userSettings
      ScheduleItem userSettings = KunaiCommonUtil.loadUserSettings(context);
      
      // derive the mobile index URL from the API URL
      String owner = userSettings.getOwner();
      // Every occurrence is replaced, for example "/g/cbpapi/base/api" becomes "/g/mobile/index".
      // The pattern has no regex special characters.
      String file = owner.replaceAll("/cbpapi/base/api", "/mobile/index");
      UserDataService service = new UserDataService(context);
      service.downloadFile(file);
      
      // Sync the application list
      syncApplications();
    }
  }

  @Override
  public boolean isEnabled () {
    return false;
  }
}
