/*
 * Shows the member list passed in the arguments and opens a detail screen for the member tapped.
 * The arguments supply the title resource and the list. Each member is a CheckBoxBean whose group
 * id chooses between a facility screen and a user screen, and only the user path records a usage
 * entry first.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.prefs.DetailUsageLogPrefs;
import com.cybozu.kunailite.ui.FacilityInfoActivity;
import com.cybozu.kunailite.ui.UserInfoActivity;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.List;

public final class MemberListFragment extends OverflowMenuBase
        implements AdapterView.OnItemClickListener {

    private int titleRes = R.string.ms_detail_to;
    ArrayList members = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleRes = bundle.getInt("TRANS_KEY_MEMBER_LIST_TITLE");
            // The list is taken only when present, so a missing key keeps the empty default.
            if (bundle.getParcelableArrayList("TRANS_KEY_MEMBER_LIST") != null) {
                members = bundle.getParcelableArrayList("TRANS_KEY_MEMBER_LIST");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selected_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.members);
        listView.setAdapter(new MemberListAdapter(this));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void populateItems(List list) {
        list.add(new TextItem(titleRes));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position is used directly as an index into members, so the adapter's rows must follow
        // the same order.
        CheckBoxBean member = (CheckBoxBean) members.get(position);
        int type = member.getGroupId();
        // 4: facility, 1: user
        if (type == 4) {
            Intent intent = new Intent(getActivity(), FacilityInfoActivity.class);
            // The facility screen also gets getExtraA() as its memo extra, while the user screen
            // gets only id and name.
            intent.putExtra("MASTERID", member.getKey());
            intent.putExtra("name", member.getValue());
            intent.putExtra("memo", member.getExtraA());
            startActivity(intent);
        } else if (type == 1) {
            DetailUsageLogPrefs.getInstance().saveDetailUsage("UsersDetailDetailDisplay", "", getActivity());
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("MASTERID", member.getKey());
            intent.putExtra("name", member.getValue());
            startActivity(intent);
        }
    }
}
