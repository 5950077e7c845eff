/*
 * Completion callback for the Remote Config fetch. A successful fetch is activated so the new
 * values take effect. A failure is logged under RemoteConfigService's tag with its exception.
 */
package com.cybozu.kunailite.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

class RemoteFetchListener implements com.google.android.gms.tasks.OnCompleteListener {

    final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    RemoteFetchListener(FetchConfigTask fetchConfigTask, com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            remoteConfig.activate();
        } else {
            Log.e(RemoteConfigService.TAG, "FirebaseRemoteConfig fetched failed", task.getException());
        }
    }

}
