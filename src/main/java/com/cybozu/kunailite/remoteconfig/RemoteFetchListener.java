package com.cybozu.kunailite.remoteconfig;

import android.util.Log;

import b.b.a.b.f.h;

/**
 * Completion callback for the task started in FetchConfigTask. The fetchConfigTask argument is not
 * stored; only remoteConfig is kept.
 */
class RemoteFetchListener implements b.b.a.b.f.c_2 {

    final com.google.firebase.remoteconfig.c_2 remoteConfig;

    RemoteFetchListener(FetchConfigTask fetchConfigTask, com.google.firebase.remoteconfig.c_2 remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void a(h task) {
        if (task.e()) {
            remoteConfig.a();
        } else {
            // The log text marks this branch as the failed fetch.
            Log.e(RemoteConfigService.TAG, "FirebaseRemoteConfig fetched failed", task.a());
        }
    }

}
