/*
 * Shows one page of a schedule list in an expandable list view, built from its arguments: the item
 * list and whether to add a footer with previous-week and next-week buttons. Footer clicks go to
 * the parent fragment, which onCreate casts to a click listener.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.cybozu.kunailite.R;

import java.util.List;

public class SchedulePageFragment2 extends Fragment implements
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    boolean addFooter;
    View.OnClickListener clickListener;
    ExpandableListView listView;
    private List list;

    public boolean isAtTop() {
        // True when the list cannot scroll further up; valid only after onActivityCreated has set
        // listView.
        return !listView.canScrollVertically(-1);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consuming every group click keeps groups from collapsing or expanding when tapped.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Runs the child view's own click handling, then returns false so the list still handles
        // the click.
        v.performClick();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_page_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments are required, so a fragment created without them throws here.
        this.addFooter = bundle.getBoolean("isAddFooter");
        this.list = bundle.getParcelableArrayList("list");
        // The parent fragment must implement View.OnClickListener, or the cast throws.
        this.clickListener = (View.OnClickListener) getParentFragment();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = getView().findViewById(R.id.schedule_page_list);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        if (addFooter) {
            View footer = getLayoutInflater().inflate(R.layout.schedule_schedule_list_item_daily_small_icon_page_foot, listView, false);
            Button last = (Button) footer.findViewById(R.id.btn_to_last_week);
            Button next = (Button) footer.findViewById(R.id.btn_to_next_week);
            last.setOnClickListener(clickListener);
            next.setOnClickListener(clickListener);
            listView.addFooterView(footer);
        }
        ScheduleListAdapter listAdapter = new ScheduleListAdapter(this, list);
        listView.setAdapter(listAdapter);
        listView.setSelection(0);
        super.onActivityCreated(savedInstanceState);
    }
}
