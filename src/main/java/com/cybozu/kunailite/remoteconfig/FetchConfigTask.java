/*
 * Starts a Remote Config fetch off the main thread with a 21600-second (six-hour) cache expiry.
 * RemoteFetchListener handles the fetch result. The task returns as soon as the fetch is started,
 * then reports the job finished without a reschedule. On completion or cancellation it clears the
 * service's fetchTask so onStartJob can launch another.
 */
package com.cybozu.kunailite.remoteconfig;

import android.os.AsyncTask;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class FetchConfigTask extends AsyncTask<Void, Void, String> {

    final RemoteConfigService service;

    FetchConfigTask(RemoteConfigService service, ConstructorTag tag) {
        super();
        this.service = service;
    }

    @Override
    protected String doInBackground(Void... draw) {
        FirebaseRemoteConfig remoteConfig =
                FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(60 * 60 * 6L)
                .addOnCompleteListener(new RemoteFetchListener(this, remoteConfig));

        return "result";
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        service.fetchTask = null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        service.fetchTask = null;
        if (service.jobParams != null) {
            service.jobFinished(service.jobParams, false);
        }
    }
}
