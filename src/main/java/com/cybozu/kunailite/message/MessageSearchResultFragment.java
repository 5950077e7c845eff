/*
 * Shows the results of a message search and opens a chosen message. onCreate builds a SearchBean
 * from the fragment arguments and onViewCreated binds the views and listeners. onActivityCreated
 * runs after onViewCreated, so it can use resultList: it attaches a SearchResultAdapter over a
 * fresh messages list and starts a RefreshListTask. showSearchResult then picks the list, the
 * empty view or the failure view. Clicks open MessageDetailFragment or MessageFollowFragment on
 * top of this fragment through back-stacked transactions, and lastMessageId lets onStart reload
 * the last opened message with LoadMessageTask.
 */
package com.cybozu.kunailite.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.h;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.SearchBean;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchResultFragment extends OverflowMenuBase implements View.OnClickListener{

    /** search item **/
    private Button             backButton;
    /**
     * These three views are switched by showSearchResult, and each branch there that changes them
     * leaves exactly one visible.
     */
    LinearLayout               noResultLayout;
    LinearLayout               failLayout;
    ListView                   resultList;

    /** condition of search **/
    SearchBean                 searchBean;
    /** Searched message list **/
    List                       messages;

    /** Adapter for displaying the result message list **/
    SearchResultAdapter        adapter4;
    /** Displaying message of messageDetailFragment **/
    MessageDetailData          currentMessage;
    /** The task which is used to search **/
    RefreshListTask            searchTask;
    /** ID of the last opened message, used to reload it **/
    String                     lastMessageId;

    /**
     * Opens the message without recording lastMessageId, so onStart() will not reload a message opened
     * this way.
     */
    void showMessageDetail(MessageDetailData message) {
        openMessageDetail(message);
    }

    /** Puts the reloaded current message in place of the listed one with the same ID **/
    void updateCurrentMessage() {
        // Nothing happens unless there is a current message with a record, an ID and a non-empty
        // list; only the first entry with a matching ID is replaced, and the adapter is notified
        // once.
        if (currentMessage != null && currentMessage.getMessage() != null
                && currentMessage.getMessageId() != null
                && !KunaiCommonUtil.isCollectionEmpty(messages)) {
            for (int i = 0; i < messages.size(); i++) {
                MessageDetailData message = (MessageDetailData) messages.get(i);
                if (currentMessage.getMessageId().equals(message.getMessageId())) {
                    messages.set(i, currentMessage);
                    adapter4.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A reload runs only when a message has been opened by a click and searchTask holds no
        // task.
        if (searchTask == null && lastMessageId != null) {
            new LoadMessageTask(this, getActivity()).execute();
        }
    }

    @Override
    public void onClick(View v) {
        MessageDetailData msgDetailData = null;
        // The follow button's tag must hold a MessageDetailData; when its record is null nothing
        // opens, yet lastMessageId is still updated below.
        if (R.id.ms_message_follow == v.getId()) {
            msgDetailData = (MessageDetailData) v.getTag();
            Bundle args = new Bundle();
            MessageRecord bean = msgDetailData.getMessage();
            if (bean != null) {
                args.putSerializable("message", msgDetailData);
                args.putBoolean("isSnapshot", bean.isSnapshot());
                args.putBoolean("isNeedConfirm", !h.a(msgDetailData));
                // True only for a record that is neither restricted nor a snapshot and has a
                // follow count of zero or less; for example, such a record with count 0 gives
                // true, with count 2 gives false.
                args.putBoolean("isAddFollow_from_detail",
                        !bean.isRestricted()
                                && !bean.isSnapshot()
                                && bean.getFollowCount() <= 0);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                // Hiding this fragment and adding to the back stack, rather than replacing it,
                // keeps this fragment and its result list, so pressing back shows the same results
                // again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.hide(this);

                Fragment followFragment = MessageFollowFragment.newInstance(args);
                fragmentTransaction.add(R.id.container, followFragment);
                fragmentTransaction.commit();
            }
        } else if (v.getId() == R.id.ms_message_list_item) {

            // List rows carry their MessageDetailData as the view tag.
            msgDetailData = (MessageDetailData) v.getTag();
            openMessageDetail(msgDetailData);
        }
        // Remembers the opened message so onStart() can reload it. Clicks on other views leave it
        // unchanged.
        if (msgDetailData != null) {
            lastMessageId = msgDetailData.getMessageId();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments searchBean stays null; with arguments, each string or boolean missing
        // from the bundle becomes null or false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchBean = new SearchBean();
            searchBean.setKeyword(bundle.getString("searchContext"));
            searchBean.setAuthor(bundle.getString("startTime"));
            searchBean.setFolder(bundle.getString("searchPeriod"));
            searchBean.setSortOrder(bundle.getString("searchItems"));
            searchBean.setUnreadOnly(bundle.getBoolean("titleSearch"));
            searchBean.setFlagged(bundle.getBoolean("bodySearch"));
            searchBean.setReplied(bundle.getBoolean("fromSearch"));
            searchBean.setForwarded(bundle.getBoolean("addressSearch"));
            searchBean.setStarred(bundle.getBoolean("followSearch"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_search_result, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each call makes a new list and adapter, so earlier results are dropped, and any search
        // task still held is cancelled before the replacement starts.
        messages = new ArrayList<>();
        adapter4 = new SearchResultAdapter(this,
                messages);
        resultList.setAdapter(adapter4);
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new RefreshListTask(this, getActivity());
        searchTask.execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        backButton = (Button) view.findViewById(R.id.search_result_back);
        noResultLayout = (LinearLayout) view.findViewById(R.id.search_no_result_layout);
        failLayout = (LinearLayout) view.findViewById(R.id.search_fail_layout);
        resultList = (ListView) view.findViewById(R.id.ms_search_result);
        backButton.setOnClickListener(new CloseClickListener(this));
        resultList.setOnItemClickListener(new MessageItemClickListener(this));
    }

    @Override
    public void populateItems(List items) {
        // The toolbar shows only the search-result title text.
        items.add(new TextItem(R.string.ms_title_search_result));
    }

    /** Shows the result list, the no-result view or the failure view **/
    void showSearchResult(KunaiException e, boolean succeeded) {
        // On success with no error, this shows either the list or the empty view. An error whose
        // isDetailed is false changes no view, and neither does a failure without an error.
        if (e == null && succeeded) {
            failLayout.setVisibility(View.GONE);
            if (!KunaiCommonUtil.isCollectionEmpty(messages)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                // Only the non-empty case notifies the adapter; the empty case hides the list
                // instead.
                adapter4.notifyDataSetChanged();
            } else {
                resultList.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
            }
        } else if (e != null && e.isDetailed()) {
            failLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
        }
    }

    private void openMessageDetail(MessageDetailData message) {
        // Uses the same back-stacked hide-and-add as the follow button, with a
        // MessageDetailFragment that gets the message under the key "message".
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(this);

        Fragment messageDetailFragment = new MessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        messageDetailFragment.setArguments(bundle);

        fragmentTransaction.add(R.id.container, messageDetailFragment);
        fragmentTransaction.commit();
    }
}
