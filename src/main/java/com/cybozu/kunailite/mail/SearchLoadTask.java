/*
 * Background task that runs the search for SearchResultFragment and prepares the results. It
 * fetches the mails for searchBean. Each mail whose address is in the mail message repository is
 * marked as selected, and each mail gets the job found for its address as its content. On success
 * it starts MailActionTask to store the mails, then shows them in the list. onError switches the
 * screen to the failure layout.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;
import android.view.View;

import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.database.dao.MessageRepository;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.database.MailSyncManager;

import java.util.List;

class SearchLoadTask extends ManagedTask {
    final SearchResultFragment outer;

    public SearchLoadTask(SearchResultFragment fragment, Activity activity) {
        super(activity);
        this.outer = fragment;
        setShowErrorDialog(true);
        setShowDialog(true);
    }

    @Override
    protected void onError(KunaiException error) {
        // Error state: only failLayout is visible.
        this.outer.failLayout.setVisibility(View.VISIBLE);
        this.outer.resultList.setVisibility(View.GONE);
        this.outer.noResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected void handleResult(KunaiException error) {
        super.handleResult(error);
        if (isSucceeded()) {
            new MailActionTask(this.outer, this.outer.getActivity()).execute();
            SearchResultFragment.showSearchedMails(this.outer);
        }
        // The fragment's loadTask reference is cleared after success and failure alike, so a later
        // onActivityCreated finds nothing to cancel.
        this.outer.loadTask = null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        MailSyncManager mailSyncManager = new MailSyncManager(this.outer.getActivity());
        // The old list is cleared and then replaced by the fetched list. If the fetch throws, the
        // fragment keeps the emptied list, and the exception is returned to onPostExecute.
        this.outer.searchedMails.clear();
        try {
            this.outer.searchedMails = mailSyncManager.fetchMails(this.outer.searchBean);
            List<String> addressList = new MessageRepository(this.outer.getActivity(), AppType.MAIL.getPrefix()).listAll();
            JobRepository jobRepo = new JobRepository(this.outer.getActivity());
            for (int i = 0; i < this.outer.searchedMails.size(); i++) {
                MailMessage message = (MailMessage) this.outer.searchedMails.get(i);
                // When the repository list is null or empty the contains check is skipped, so no
                // mail is marked selected.
                if (!KunaiCommonUtil.isCollectionEmpty(addressList) && addressList.contains(message.getAddress())) {
                    message.setSelected(true);
                }
                // The job lookup runs for every mail, whether or not it was marked selected.
                message.setContent(jobRepo.findJobByKey(message.getAddress(), AppType.MAIL));
            }
            return null;
        } catch (KunaiException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((KunaiException) result);
    }
}
