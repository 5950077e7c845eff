package com.cybozu.kunailite.fcm;

import android.content.Intent;

import androidx.core.app.h;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class KunaiFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public final void onTokenRefresh() {
		// Re-registration with the new token runs only when registration is possible and push is
		// switched on; the account is passed as bytes.
		if (FcmRegistrar.isRegistrable(this) && FcmRegistrar.getNotificationStatus(this, true)) {
			FcmRegistrar.setNotificationStatus(this, true);
			FCMAccountInfo account = FCMAccountInfo.load(this);
			Intent service = new Intent(this, DotComRegisterService.class);
			service.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.register");
			service.putExtra("com.cybozu.kunailite.fcm.FCMAccountInfo", h.a(account));
			service.putExtra("is_token_changed", true);
			DotComRegisterService.enqueueWork(this, service);
		}
	}

}
