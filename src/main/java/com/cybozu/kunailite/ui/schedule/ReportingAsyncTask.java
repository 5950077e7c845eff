/*
 * Background task that runs loadCandidates for its SearchResultFragment and turns any
 * KunaiException into the task result, with null on success. onPostExecute casts that result back
 * and hands it to handleResult, which applies the base handling before showSearchResult receives
 * the exception and isSucceeded.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;

/**
 * Runs the owner's search step through loadCandidates. It reports the outcome to the owner through
 * showSearchResult, together with the task state.
 */
class ReportingAsyncTask extends ManagedTask {


    public ReportingAsyncTask(final SearchResultFragment owner, final Activity a) {
        super(a);
        this.owner = owner;
        // Asks ManagedTask to show its dialog while this task runs.
        setShowDialog(true);
    }


    final SearchResultFragment owner;


    @Override
    protected void handleResult(final KunaiException result) {
        super.handleResult(result);
        SearchResultFragment.showSearchResult(owner, result, isSucceeded());
    }


    @Override
    protected Object doInBackground(final Object[] p1) {
        try {
            if (false) {
                throw (KunaiException) null;
            }

            SearchResultFragment.loadCandidates(owner);
            return null;
        } catch (KunaiException e) {
            return e;
        }
    }


    @Override
    protected void onPostExecute(final Object result) {
        this.handleResult((KunaiException) result);
    }


}
