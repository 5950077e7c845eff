/*
 * Handles the positive button of a dialog on the mobile-mode screen by reading a stored connection
 * type code and opening the matching step-three connection screen. Codes 2 and 3 share the remote
 * screen, 1 opens the custom screen and 4 the dotcom screen. Any other code, and any other button,
 * starts no screen.
 */
package com.cybozu.kunailite.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.cybozu.kunailite.base.BaseConnectionStep3Custom;
import com.cybozu.kunailite.base.BaseConnectionStep3Dotcom;
import com.cybozu.kunailite.base.BaseConnectionStep3Remote;

class ConnectionTypeClickListener implements android.content.DialogInterface.OnClickListener {
   final MobileModeActivity activity;

   ConnectionTypeClickListener(MobileModeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
         Intent selectIntent = new Intent();
         int type = androidx.core.app.h.a("kunai_login_info", "connection_new_type", -1, activity);
         androidx.core.app.h.d(activity);
         switch (type) {
         case 2:
         case 3:
            selectIntent.setClass(activity, BaseConnectionStep3Remote.class);
            activity.startActivity(selectIntent);
            break;
         case 1:
            selectIntent.setClass(activity, BaseConnectionStep3Custom.class);
            activity.startActivity(selectIntent);
            break;
         case 4:
            selectIntent.setClass(activity, BaseConnectionStep3Dotcom.class);
            activity.startActivity(selectIntent);
            break;
         default:
            break;
         }
      }
   }
}
