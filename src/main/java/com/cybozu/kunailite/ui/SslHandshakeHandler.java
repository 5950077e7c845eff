/*
 * Shows the SSL handshake failure dialog when a message whose what equals 4 reaches this handler.
 * The dialog's setting and close buttons go to the activity's dialogClickListener. Other messages
 * get only the default handling.
 */
package com.cybozu.kunailite.ui;

import android.os.Handler;
import android.os.Message;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class SslHandshakeHandler extends Handler {
   final MobileModeActivity activity;

   SslHandshakeHandler(MobileModeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
      if (msg.what == 4) {
         KunaiCommonUtil.buildTwoButtonDialog(activity, activity.getString(R.string.failed_ssl_handshake),
            activity.getString(R.string.failed_ssl_handshake_msg), activity.getString(R.string.failed_ssl_handshake_setting),
            activity.getString(R.string.failed_ssl_handshake_close), activity.dialogClickListener).show();

      }
      super.handleMessage(msg);
   }
}
