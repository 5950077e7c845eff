/*
 * Shows mail search results and manages the stored copies of those mails. The search options come
 * from the arguments. onActivityCreated builds the adapter and lists and starts SearchLoadTask,
 * which fills searchedMails and then calls showSearchedMails to copy them into displayedMails. A
 * tap on a result opens MailDetailFragment with request code 1. onResult reloads or drops each
 * displayed mail and records which ids were saved. Back navigation deletes the stored search mails
 * that were not saved, then pops the back stack or finishes the activity.
 */
package com.cybozu.kunailite.mail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailSearchOptions;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.ui.schedule.FollowResultCallback;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends OverflowMenuBase implements FollowResultCallback, View.OnClickListener {
    private SearchResultAdapter adapter2;
    private Button backButton;
    /**
     * Mails currently in the list. The list starts as a copy of searchedMails, and onResult then
     * reloads or removes its entries.
     */
    List displayedMails;
    LinearLayout failLayout;
    /**
     * Ids returned when MailActionTask stores the searched mails. Back navigation deletes them,
     * except for those in savedMailIds.
     */
    List mailIdsToDelete;
    LinearLayout noResultLayout;
    ListView resultList;
    /**
     * Ids the detail screen reports under mailSavedIdList. They are kept out of the
     * back-navigation delete.
     */
    private ArrayList savedMailIds;
    MailSearchOptions searchBean;
    List searchedMails;
    private MailMessage selectedMail;
    /**
     * The running search task; SearchLoadTask sets this back to null when it finishes.
     */
    SearchLoadTask loadTask;

    // Shows every searched mail in the result list.
    static void showSearchedMails(SearchResultFragment fragment) {
        fragment.displayedMails.clear();
        // A null or empty search result leaves displayedMails empty, which updateResultList turns
        // into the no-result layout.
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.searchedMails)) {
            fragment.displayedMails.addAll(fragment.searchedMails);
        }
        fragment.updateResultList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mail_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.resultList = (ListView) view.findViewById(R.id.mail_search_result);
        this.noResultLayout = (LinearLayout) view.findViewById(R.id.search_no_result_layout);
        this.backButton = (Button) view.findViewById(R.id.search_result_back);
        this.backButton.setOnClickListener(new MailSearchResultCloseListener(this));
        this.failLayout = (LinearLayout) view.findViewById(R.id.search_fail_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The search options are read under MAIL_SEARCH_BEAN before the base onCreate runs.
            // With no arguments, searchBean stays null.
            this.searchBean = (MailSearchOptions) bundle.getSerializable("MAIL_SEARCH_BEAN");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void populateItems(List items) {
        items.add(new TextItem(R.string.mail_search_result_title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter starts empty; updateResultList later hands it displayedMails once the search
        // completes.
        this.adapter2 = new SearchResultAdapter(this);
        this.resultList.setAdapter(this.adapter2);
        this.adapter2.notifyDataSetChanged();
        this.displayedMails = new ArrayList();
        this.searchedMails = new ArrayList();
        this.mailIdsToDelete = new ArrayList();
        this.savedMailIds = new ArrayList();
        // Any earlier search task is cancelled and dropped before a new one starts, so each call
        // begins a fresh search on the newly created lists.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.loadTask = new SearchLoadTask(this, getActivity());
        this.loadTask.execute();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pushes displayedMails into the adapter and switches between the list and the no-result
     * layout. The adapter is notified only when there is something to show.
     */
    final void updateResultList() {
        this.adapter2.setItems(this.displayedMails);
        if (KunaiCommonUtil.isCollectionEmpty(this.displayedMails)) {
            this.noResultLayout.setVisibility(View.VISIBLE);
            this.resultList.setVisibility(View.GONE);
            return;
        }
        this.noResultLayout.setVisibility(View.GONE);
        this.resultList.setVisibility(View.VISIBLE);
        this.adapter2.notifyDataSetChanged();
    }

    @Override
    public void syncAll(Context context) {
        // The current account is read from KUNAI_MAIL_INFO, with an empty default, and passed to
        // h.d before the base sync runs.
        androidx.core.app.h.d("KUNAI_MAIL_INFO", "MAIL_ACCOUNT_READY_FOR_UPDATE", context.getSharedPreferences("KUNAI_MAIL_INFO", 0).getString("CURRENT_MAIL_ACCOUNT", ""), getActivity());
        super.syncAll(context);
    }

    @Override
    public boolean allowsBackNavigation() {
        // Ids of mails saved on the detail screen are removed first, so only the unsaved stored
        // search copies are deleted. A failed delete is only logged, and navigation goes on. The
        // method always returns true.
        if (!KunaiCommonUtil.isCollectionEmpty(this.mailIdsToDelete)) {
            this.mailIdsToDelete.removeAll(this.savedMailIds);
            MailStore mailStore = new MailStore(getActivity());
            try {
                mailStore.deleteMails(this.mailIdsToDelete);
            } catch (KunaiException e) {
                Logger.warning(e);
            }
        }
        // With an empty back stack the hosting activity is finished; otherwise the top back-stack
        // entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onResult(int targetCode, int resultCode, Bundle data) {
        // Only an OK result (-1 is Activity.RESULT_OK) for request code 1, the code set in
        // onClick, is handled.
        if (resultCode == -1 && targetCode == 1) {
            // Each displayed mail is reloaded by address. It is replaced when it is still found
            // and passes the sender check, and removed otherwise. After a removal i steps back, so
            // the next mail is not skipped. Example: removing index 2 of 5 sets i to 1, then the
            // loop moves to 2, which now holds the former index 3.
            for (int i = 0; i < this.displayedMails.size(); i++) {
                MailMessage current = (MailMessage) this.displayedMails.get(i);
                MailStore mailStore = new MailStore(getActivity());
                try {
                    MailMessage selected = mailStore.getMail(current.getAddress());
                    if (selected != null) {
                        // The sender option is compared with the reloaded mail's getDate value. A
                        // null sender keeps every mail that was found.
                        if (this.searchBean.getSender() == null || this.searchBean.getSender().equals(selected.getDate())) {
                            this.displayedMails.set(i, selected);
                        } else {
                            this.displayedMails.remove(i);
                            i--;
                        }
                    } else {
                        this.displayedMails.remove(i);
                        i--;
                    }
                    // The adapter and the layout visibility are refreshed after each mail, not
                    // once at the end.
                    updateResultList();
                } catch (KunaiException e) {
                    KunaiException ke = e;
                    // A load failure shows the exception's dialog, and the loop moves on to the
                    // next mail without changing this entry.
                    ke.buildDialog(getActivity()).show();
                }
            }
            if (data != null) {
                // The received list replaces the earlier savedMailIds rather than adding to them.
                this.savedMailIds = data.getStringArrayList("mailSavedIdList");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag must hold a MailMessage. Its address becomes masterId for the
        // detail screen.
        this.selectedMail = (MailMessage) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putString("masterId", this.selectedMail.getAddress());
        bundle.putBoolean("isFromSearch", true);
        ArrayList<String> addressList = new ArrayList();
        // All searched mails, not only the displayed ones, are passed as mailIdList.
        for (MailMessage message : (List<MailMessage>) this.searchedMails) {
            addressList.add(message.getAddress());
        }
        bundle.putStringArrayList("mailIdList", addressList);
        androidx.fragment.app.Fragment detailFragment = MailDetailFragment.newInstance(bundle);
        // Request code 1 makes the detail screen's result reach the handled branch of onResult.
        detailFragment.setTargetFragment(this, 1);
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The results screen is hidden rather than replaced, and the step is added to the back
        // stack, so back returns to this screen with its list intact.
        transaction.addToBackStack(null);
        transaction.hide(this);
        transaction.add(R.id.container, detailFragment);
        transaction.commit();
    }
}
