/*
 * Receives the result of the splash activity's permission request and then runs step 0 of its
 * launch either way. Denials first turn off the features that need those permissions.
 */
package com.cybozu.kunailite.ui;

import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.common.constant.DeviceIdType;
import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.util.permissons.PermissionCallback;

import java.util.List;

class SplashPermissionCallback extends PermissionCallback {
   final SplashActivity activity;

   SplashPermissionCallback(SplashActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAllGranted() {
      activity.runStep(0);
   }

   @Override
   public void onPermissionsDenied(List list) {
      // Each denied permission is handled on its own. Denying contacts writing switches off
      // address and user data sync, denying storage writing disables logging, and denying phone
      // state forces the UUID id type (1). Other permissions are ignored.
      for (String permission : (List<String>)list) {
         switch (permission) {
         case "android.permission.WRITE_CONTACTS": {
            SyncSettings syncOptionDB = SyncSettings.getInstance(activity);
            syncOptionDB.setSyncAddress(false);
            syncOptionDB.setSyncUserData(false);
            syncOptionDB.save(activity);
         }
            break;
         case "android.permission.WRITE_EXTERNAL_STORAGE": {
            LoggerConfig.setEnabled(activity, false);
         }
            break;
         case "android.permission.READ_PHONE_STATE": {
            DeviceIdType type = DeviceIdType.UUID;
            activity.idType = 1;
         }
            break;
         default:
            break;
         }
      }
      activity.runStep(0);
   }
}
