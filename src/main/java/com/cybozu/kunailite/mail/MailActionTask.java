/*
 * Background task that stores the search fragment's searched mails with MailStore.insertNewMails.
 * It keeps the returned ids in the fragment's mailIdsToDelete, which allowsBackNavigation later
 * deletes. A progress dialog is shown but no error dialog. A failure is returned as the exception
 * from doInBackground and passed to the base handleResult.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.mail.database.MailStore;

class MailActionTask extends ActivityTask {
    final SearchResultFragment outer;

    public MailActionTask(SearchResultFragment fragment, Activity activity) {
        super(activity, true);
        this.outer = fragment;
        setShowErrorDialog(false);
        setShowDialog(true);
    }

    @Override
    protected void handleResult(KunaiException error) {
        super.handleResult(error);
    }

    @Override
    protected Object doInBackground(Object... params) {
        MailStore mailStore = new MailStore(this.outer.getActivity());
        try {
            this.outer.mailIdsToDelete = mailStore.insertNewMails(this.outer.searchedMails);
            return null;
        } catch (KunaiException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.handleResult((KunaiException) result);
    }
}
