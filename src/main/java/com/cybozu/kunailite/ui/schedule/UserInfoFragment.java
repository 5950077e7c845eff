/*
 * Shows one user's details, loaded by master id, and supplies the toolbar entries. onCreate reads
 * the MASTERID and name arguments. onViewCreated loads the ContactGroup from
 * OrganizationRepository, uses the name argument when the condition on the last name holds, and
 * fills the labeled views. populateItems shows the loaded name, and adds schedule and search
 * actions only while exactly one instance is attached. Until a load succeeds, it shows the name
 * argument instead.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.adapter.GroupListAdapter;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ContactGroup;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.database.dao.OrganizationRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.view2.LinearLayoutForListView;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UserInfoFragment extends OverflowMenuBase {
    String masterId;
    /**
     * The loaded record. It stays null while loading hasn't succeeded, and populateItems uses that
     * to choose the fallback title.
     */
    ContactGroup contact;
    // Number of attached instances; the extra menu items are shown only when this is the sole one.
    private static final AtomicInteger activeCount = new AtomicInteger();
    /**
     * The name argument, used as the fallback display name.
     */
    private String name;

    @Override
    public void onDetach() {
        // Paired with the increment in onAttach. The counter is static, so it counts every
        // attached instance in the process.
        activeCount.decrementAndGet();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        activeCount.incrementAndGet();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            masterId = arguments.getString("MASTERID");
            name = arguments.getString("name");
        }
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_info_f, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        OrganizationRepository repository = new OrganizationRepository(this.getActivity());
        try {
            // If loadDetail throws KunaiException, the error is shown and none of the views below
            // are filled. contact then keeps its earlier value, which is null on a first load.
            contact = repository.loadDetail(masterId);
            // When this condition on the loaded last name holds, the name argument replaces it.
            if (androidx.core.app.h.e(contact.getLastName())) {
                contact.setLastName(name);
            }
            TextView nameView = (TextView) view.findViewById(R.id.user_info_name);
            TextView readView = (TextView) view.findViewById(R.id.user_info_read);
            LinearLayoutForListView groupView = (LinearLayoutForListView) view.findViewById(R.id.user_info_group);
            TextView primaryView = (TextView) view.findViewById(R.id.user_info_primary_group);
            TextView mailView = (TextView) view.findViewById(R.id.user_info_email);
            TextView memoView = (TextView) view.findViewById(R.id.user_info_memo);
            TextView titleView = (TextView) view.findViewById(R.id.user_info_title);
            TextView telView = (TextView) view.findViewById(R.id.user_info_phone_number);
            KunaiUrlTextView urlView = (KunaiUrlTextView) view.findViewById(R.id.user_info_url);
            ImageButton callButton = (ImageButton) view.findViewById(R.id.call_phone);
            CallClickListener callClickListener = new CallClickListener(this, telView);
            callButton.setOnClickListener(callClickListener);
            String title = contact.getLastName();
            nameView.setText(title);
            title = contact.getCompanyName();
            readView.setText(title);
            groupView.removeAllViews();
            groupView.setVisibility(View.VISIBLE);
            GroupListAdapter adapter=new GroupListAdapter(this.getActivity());
            adapter.setGroups(contact.getItems());
            groupView.setAdapter(adapter);

            // Fields are mapped by position. getWebsite fills the primary group line, getTitle the
            // email, getStreet the memo and getCity the title. getZipCode fills the phone view
            // that was handed to CallClickListener, and getState fills the URL view.
            title = contact.getWebsite();
            primaryView.setText(title);
            title = contact.getTitle();
            mailView.setText(title);
            title = contact.getStreet();
            memoView.setText(title);
            title = contact.getCity();
            titleView.setText(title);
            title = contact.getZipCode();
            telView.setText(title);

            title = contact.getState();
            urlView.setText(title);
            urlView.linkifyUrlSpans();
        } catch (KunaiException e) {
            KunaiCommonUtil.showKunaiException(activity, e, false);
        }
    }

    @Override
    public void populateItems(List params) {
        ContactInfo current = contact;
        if (current != null) {
            String displayName = current.getLastName();
            TextItem nameItem = new TextItem(displayName);
            params.add(nameItem);
            // With two instances attached the count is 2, and only the name item is added.
            if (activeCount.get() == 1) {
                AddToClickListener addToClickListener = new AddToClickListener(this);
                IconMenuItem menuItem = new IconMenuItem(R.drawable.common_tool_user_data, addToClickListener, R.string.schedule_new);
                params.add(menuItem);

                SearchMenuClickListener searchClickListener = new SearchMenuClickListener(this);
                menuItem = new IconMenuItem(R.drawable.common_tool_search, searchClickListener, R.string.message_mail_search);
                params.add(menuItem);

            }
        } else {
            // No record is loaded, so the name argument is the title.
            TextItem nameItem = new TextItem(name);
            params.add(nameItem);
        }
    }

    /**
     * Builds a pre-checked entry with the user's id, last name, and getStreet() as the detail
     * line. The loaders keep the user's master id in the first name.
     */
    CheckBoxBean toCheckBoxBean(ContactInfo user) {
        CheckBoxBean bean = new CheckBoxBean();
        bean.setKey(user.getFirstName());
        bean.setValue(user.getLastName());
        bean.setExtraA(user.getStreet());
        // Every bean built here gets group id 1 and starts checked.
        bean.setGroupId(1);
        bean.setChecked(true);
        return bean;
    }

}
