package com.cybozu.kunailite.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.KunaiApplication;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Launcher. A normal start asks for the runtime permissions, lets the user pick the device id
 * source, shows the one-time upgrade notice and then starts the next screen through
 * DelayedStartRunnable. Started with the lock action it is the lock screen instead.
 */
public class SplashActivity extends Activity {

   static final String ACTION_LOCK = "com.cybozu.kunailite.ui.SplashActivity.action.lock";

   static final String ACTION_LOCK_FINISH = "com.cybozu.kunailite.ui.SplashActivity.action.lock.finish";

   /**
    * Time the splash stays on screen when no dialog was shown.
    */
   private static final int SPLASH_DELAY = 1000;

   private static final String[] PERMISSIONS = {
         Manifest.permission.WRITE_CONTACTS,
         Manifest.permission.WRITE_EXTERNAL_STORAGE,
         Manifest.permission.READ_PHONE_STATE
   };

   /**
    * The chosen device id source: 1 is UUID and 2 is IMEI, the DeviceIdType ordinals. 0 until a
    * choice was made.
    */
   int idType = 0;

   LocalBroadcastManager broadcastManager;

   private FinishReceiver finishReceiver;

   private Handler handler = new Handler();

   private DelayedStartRunnable startRunnable;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.splash);
      broadcastManager = LocalBroadcastManager.getInstance(this);

      if (ACTION_LOCK.equals(getIntent().getAction())) {
         View unlock = findViewById(R.id.splash_unlock);
         unlock.setVisibility(View.VISIBLE);
         unlock.setOnClickListener(new SplashClickListener(this));
         // Closed by whoever unlocks the app, this screen or another lock screen.
         finishReceiver = new FinishReceiver(this);
         broadcastManager.registerReceiver(finishReceiver, new IntentFilter(ACTION_LOCK_FINISH));
         if (savedInstanceState == null && LaunchHelper.isDeviceSecure(this)) {
            LaunchHelper.showDeviceCredentialPrompt(this);
         }
      } else {
         // Only the permissions not granted yet are asked for. With none left the launch goes on
         // at once, which is also the case below API 23, where they are granted at install.
         List<String> missing = new ArrayList<String>();
         for (String permission : PERMISSIONS) {
            if (!PermissionRequest.hasPermission(this, permission)) {
               missing.add(permission);
            }
         }
         if (missing.isEmpty()) {
            runStep(0);
         } else {
            new PermissionRequest(this)
                  .setPermissions(missing.toArray(new String[missing.size()]))
                  .setCallback(new SplashPermissionCallback(this))
                  .request();
         }
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setIntent(intent);
      // The app locked again while this lock screen was on top; the prompt is shown again.
      if (ACTION_LOCK.equals(intent.getAction()) && LaunchHelper.isDeviceSecure(this)) {
         LaunchHelper.showDeviceCredentialPrompt(this);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 0 is the device credential prompt. Any other result keeps the app locked.
      if (requestCode == 0 && resultCode == RESULT_OK) {
         ((KunaiApplication) getApplicationContext()).unlock();
         broadcastManager.sendBroadcast(new Intent(ACTION_LOCK_FINISH));
         finish();
      }
   }

   @Override
   protected void onDestroy() {
      if (finishReceiver != null) {
         broadcastManager.unregisterReceiver(finishReceiver);
         finishReceiver = null;
      }
      // A splash closed before the delay ran out starts nothing.
      if (startRunnable != null) {
         handler.removeCallbacks(startRunnable);
      }
      super.onDestroy();
   }

   /**
    * Runs the launch steps from the given one: 0 is the device id choice, 1 the upgrade notice.
    * A step that shows a dialog goes on from its listener.
    */
   void runStep(int step) {
      switch (step) {
      case 0:
         // The id is chosen once. An id kept from an earlier launch or from the connection setup
         // stays as it is.
         if (!TextUtils.isEmpty(KunaiCommonUtil.getImei(this))) {
            runStep(1);
         } else if (idType == 1) {
            // READ_PHONE_STATE was denied, so there is no IMEI to choose.
            continueLaunch();
         } else {
            IdTypeDialogListener listener = new IdTypeDialogListener(this);
            new AlertDialog.Builder(this)
                  .setTitle(R.string.choose_your_imei)
                  .setMessage(R.string.imeis_message)
                  .setPositiveButton("UUID", listener)
                  .setNegativeButton("IMEI", listener)
                  .setCancelable(false)
                  .show();
         }
         break;
      default:
         // VersionFlagStep sets the flag on upgrade; VersionDialogListener clears it.
         SharedPreferences versionPrefs = getSharedPreferences("version_up", Context.MODE_PRIVATE);
         if (versionPrefs.getBoolean("version_to_3014", false)) {
            new AlertDialog.Builder(this)
                  .setMessage(R.string.version_up_message)
                  .setPositiveButton(R.string.ok, new VersionDialogListener(this, versionPrefs))
                  .setCancelable(false)
                  .show();
         } else {
            finishStep(SPLASH_DELAY);
         }
         break;
      }
   }

   /**
    * Stores the device id of the chosen type where the connection setup and the services read it,
    * then goes on with the upgrade notice. Without an IMEI, a UUID is stored.
    */
   void continueLaunch() {
      String deviceId = null;
      if (idType == 2) {
         try {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephony.getDeviceId();
         } catch (SecurityException e) {
            // Newer systems give the IMEI to no ordinary app.
            Logger.warning(e);
         }
      }
      if (TextUtils.isEmpty(deviceId)) {
         // Random UUID with the dashes removed, as the connection setup makes it.
         deviceId = UUID.randomUUID().toString().replaceAll("-", "");
      }
      KunaiCommonUtil.savePhone(this, deviceId);
      KunaiCommonUtil.saveImei(this, deviceId);
      runStep(1);
   }

   /**
    * Starts the next screen after the given delay in milliseconds.
    */
   void finishStep(int delay) {
      startRunnable = new DelayedStartRunnable(this);
      handler.postDelayed(startRunnable, delay);
   }

   /**
    * The next screen is started only while the splash is still wanted, that is not finishing.
    */
   boolean preconditionCheck(Activity activity) {
      return !activity.isFinishing();
   }
}
