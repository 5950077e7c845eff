/*
 * Controls push-notification registration through Firebase. isRegistrable gates both paths on the
 * stored connection type, the product string and the presence of a Firebase token. register and
 * unregister hand the actual work to DotComRegisterService as queued work carrying the loaded
 * FCMAccountInfo. The on/off switch state lives in the kunai_system_setting preferences and is
 * written before the work is queued.
 */
package com.cybozu.kunailite.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.h;

import com.google.firebase.iid.FirebaseInstanceId;

public class FcmRegistrar {
	/**
	 * 登録可能であればtrueを返す
	 */
	public static boolean isRegistrable(Context context){
		// ■改善ポイント： "kunai_login_info"を定数でまとめる
		SharedPreferences pref = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);

		// コネクションがドットコムかどうかの判定
		int connectionNewType = pref.getInt("connection_new_type", -1);
		// Only connection type 4 qualifies; the -1 default for a missing value never does.
		boolean isInternetConnection = (connectionNewType == 4) ? true : false;	// ■改善ポイント： "4"というコネクション種別はどこかに定数化されている？

		// プロダクトがGaroonかどうかの判定
		String product = h.a("kunai_login_info", "product", "",context);
		// The product string must equal the single literal exactly, case included.
		boolean isProductGaroon = (!h.e(product) && ("Garoon").equals(product)) ? true : false;

		// FirebaseInstanceIdから値が取得できなければ登録不可
		FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();

		// A null token, for instance before Firebase has issued one, makes the device not
		// registrable.
		return (isInternetConnection && isProductGaroon && instanceId.getToken() != null);
	}

	/**
	 * FCM登録処理
	 */
	public static void register(Context context) {
		// Passing true as the default means a user who never touched the switch gets registered.
		if (isRegistrable(context) && getNotificationStatus(context, true)){
			// 設定画面のスイッチをオンにする
			setNotificationStatus(context, true);

			// 登録処理
			FCMAccountInfo info = FCMAccountInfo.load(context);

			// Serviceで登録処理が実行されるようIntentを発行する
			Intent intent = new Intent();
			intent.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.register");
			intent.putExtra("com.cybozu.kunailite.fcm.FCMAccountInfo", h.a(info));
			DotComRegisterService.enqueueWork(context, intent);
		}
	}

	/**
	 * FCM登録解除処理
	 */
	public static void unregister(Context context) {
		if (isRegistrable(context)){
			// Unregistering does not consult the switch, only isRegistrable, and stores the switch
			// as off first.
			setNotificationStatus(context, false);

			// 登録解除処理
			FCMAccountInfo info = FCMAccountInfo.load(context);

			// Serviceで登録解除処理が実行されるようIntentを発行する
			Intent intent = new Intent();
			intent.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.unregister");
			intent.putExtra("com.cybozu.kunailite.fcm.FCMAccountInfo", h.a(info));
			DotComRegisterService.enqueueWork(context, intent);
		}
	}

	// 設定画面でトグルスイッチ状態を取得する
	public static boolean getNotificationStatus(Context context, boolean defaultValue){
		boolean status = context.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE)
				.getBoolean("notification_status", defaultValue);
		return status;
	}

	// 設定画面でトグルオン・オフ時に設定を保存する
	public static void setNotificationStatus(Context context, boolean status){
		// Passes the same preference file and key names that getNotificationStatus reads.
		h.b("kunai_system_setting", "notification_status", status, context);
	}
}
