package com.cybozu.kunailite.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class KunaiFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public final void onTokenRefresh() {
		// Re-registration with the new token runs only when registration is marked as needed; the
		// account is passed as JSON.
		if (FcmRegistrationState.isRegisterNeeded(this)) {
			FcmRegistrationState.setRegisterNeeded(this, true);
			FCMAccountInfo account = FCMAccountInfo.load(this);
			Intent service = new Intent(this, DotComRegisterService.class);
			service.setAction("com.cybozu.kunailite.fcm.DotComRegisterService.register");
			service.putExtra("com.cybozu.kunailite.fcm.FCMAccountInfo", FcmAccountJson.toJson(account));
			service.putExtra("is_token_changed", true);
			startService(service);
		}
	}

}
