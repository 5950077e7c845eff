/*
 * Records the device id choice from a dialog on the splash activity, then resumes its launch. The
 * positive button sets idType to 1, the UUID choice, and the negative button sets it to 2, the
 * IMEI choice. Any other button leaves idType as it was, and launch continues in every case.
 */
package com.cybozu.kunailite.ui;

import android.content.DialogInterface;

import com.cybozu.kunailite.common.constant.DeviceIdType;

class IdTypeDialogListener implements DialogInterface.OnClickListener {
   final SplashActivity activity;

   IdTypeDialogListener(SplashActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (which) {
      case DialogInterface.BUTTON_POSITIVE: {
         DeviceIdType type = DeviceIdType.UUID;
         activity.idType = 1;
      }
         break;

      case DialogInterface.BUTTON_NEGATIVE: {
         DeviceIdType type = DeviceIdType.IMEI;
         activity.idType = 2;
      }
         break;

      default:
         break;
      }
      activity.continueLaunch();
   }
}
