/*
 * Lists the sync history of one day, at most seven days back, with a filter toggle entry in the
 * toolbar. onActivityCreated starts at the current date with the ALL filter, wires the adapter and
 * repository, then calls dismissPopup, the reload step used throughout: it queries records for
 * selectedDate and filterType, turns them into titled rows, refreshes the list and toolbar, and
 * swaps in the no-data view when there are none. showPreviousDay and showNextDay shift
 * selectedDate and dayOffset by one day each and then reload. Tapping a row with error details
 * opens a detail screen with them.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.bean.SyncRecord;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.dao.EventRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.synchronization.SyncHistoryDetailActivity;
import com.cybozu.kunailite.ui.toolbar.IconOnlyItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import helper.ApiParameterWriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyncHistoryListFragment extends OverflowMenuBase implements AdapterView.OnItemClickListener{

    /**
     * Rows for the shown day; replaced in place on each reload and indexed by onItemClick with the
     * list position.
     */
    List items3;

    Date selectedDate;

    /**
     * Days from the starting date: 0 is that day, -1 the day before. The toolbar enables previous
     * while it is above -7 and next while it is below 0.
     */
    int dayOffset = 0;

    ResultFilter filterType;

    private EventRepository historyLoader;

    private SyncHistoryAdapter adapter8;

    private ListView listView;

    private LinearLayout noDataView;

    // Moves the shown date one day forward and reloads the history.
    static void showNextDay(SyncHistoryListFragment fragment)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fragment.selectedDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // On the last day of a month the date rolls to the 1st of the next month, or to January 1
        // of the next year after December. For example, 2024-01-31 becomes 2024-02-01 and
        // 2024-12-31 becomes 2025-01-01.
        if(day == calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        {
            if(month == calendar.getActualMaximum(Calendar.MONTH))
            {
                calendar.set(Calendar.YEAR, year + 1);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }

            else
            {
                calendar.set(Calendar.MONTH, month + 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
        }

        else
        {
            calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        }

        fragment.selectedDate = calendar.getTime();
        fragment.dayOffset++;
        // Reloads the list and toolbar for the new date.
        fragment.dismissPopup();
    }

    final void dismissPopup()
    {

        try
        {
            // The query runs before items3 is cleared, so a KunaiException leaves the old rows on
            // screen and only shows a dialog.
            List rows = this.clearList(this.historyLoader.listEvents(this.selectedDate, this.filterType));
            this.items3.clear();
            this.items3.addAll(rows);
            this.adapter8.notifyDataSetChanged();
            // The toolbar is rebuilt only once it already holds entries, so its date title and
            // button states follow selectedDate and dayOffset.
            if(!KunaiCommonUtil.isCollectionEmpty(this.getItems()))
            {
                this.setItems(this.getItemSpacing());
                this.refreshMenu();
            }

            if(KunaiCommonUtil.isCollectionEmpty(this.items3))
            {
                this.noDataView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            }

            else
            {
                this.noDataView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
        }

        catch(KunaiException exception)
        {
            exception.buildDialog(this.getActivity()).show();
        }

    }

    private List getItemSpacing()
    {
        ArrayList items = new ArrayList();

        StringBuilder title = new StringBuilder();
        title.append(this.getResources().getString(R.string.sync_history_list));
        title.append(" ");
        title.append(KunaiCommonUtil.formatDateMillis(this.selectedDate.getTime(), "yyyy/MM/dd(E)"));
        items.add(new TextItem(title.toString()));
        ShowPrimaryClickListener previousListener = new ShowPrimaryClickListener(this);
        MenuEntry button = new IconOnlyItem(R.drawable.common_tool_previous, previousListener);
        button.setEnabled(this.dayOffset > -7);
        items.add(button);
        ShowSecondaryClickListener nextListener = new ShowSecondaryClickListener(this);
        button = new IconOnlyItem(R.drawable.common_tool_next, nextListener);
        button.setEnabled(this.dayOffset < 0);
        items.add(button);

        MenuEntry filterItem;
        // The filter entry offers the other mode: with ALL it shows the error-list icon and text,
        // otherwise the show-all ones.
        if(this.filterType == ResultFilter.ALL)
        {
            filterItem = new IconMenuItem(R.drawable.sync_menu_list_error, null, R.string.sync_history_show_error);
        }

        else
        {
            filterItem = new IconMenuItem(R.drawable.sync_menu_list_all, null, R.string.sync_history_show_all);
        }

        filterItem.setClickListener(new ToggleFailStatusClickListener(this));
        filterItem.setDisplayMode(9);
        items.add(filterItem);
        return ((List)items);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        SyncRecord record = ((SyncRowModel)this.items3.get(position)).getBean();
        // A detail screen opens only when h.e is false for both the name and the error message;
        // other taps do nothing.
        if(!h.e(record.getName()))
        {
            if(!h.e(record.getErrorMessage()))
            {
                // The record's fields map onto the detail extras: name as errorCode, url as
                // diagnose, description as counterMeasure.
                String errorCode = record.getName();

                String errorMessage = record.getErrorMessage();
                String diagnose = record.getUrl();
                String counterMeasure = record.getDescription();
                Intent intent = new Intent(this.getActivity(), SyncHistoryDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putString("errorCode", errorCode);
                extras.putString("errorMessage", errorMessage);
                extras.putString("diagnose", diagnose);
                extras.putString("counterMeasure", counterMeasure);
                intent.putExtras(extras);
                this.startActivity(intent);
            }
        }

    }

    private List clearList(List records)
    {
        ArrayList rows = new ArrayList();
        if(!KunaiCommonUtil.isCollectionEmpty(records))
        {
            int count = records.size();
            String lastTime = "";

            int index;
            for(index = 0; index < count; ++index)
            {
                SyncRecord record = (SyncRecord)records.get(index);
                SyncRowModel row = new SyncRowModel(this, record);
                String time = KunaiCommonUtil.formatDateMillis(record.getDate().getTime(), "HH:mm:ss");
                // Only the first record of each run of equal time strings gets a title, so rows
                // are grouped by second. For example, records at 10:00:01, 10:00:01 and 10:00:05
                // with result code 0 get titles 10:00:01, none, 10:00:05. lastTime keeps the text
                // after any Wi-Fi suffix is added, and that text is what the next record is
                // compared with.
                if(h.e(lastTime) || (!lastTime.equals(time)))
                {
                    if(record.getResultCode() == 1)
                    {
                        time = ApiParameterWriter.concat(time, "    Wi-Fi");
                    }

                    row.setTitle(time);
                    lastTime = time;
                }

                rows.add(row);
            }
        }

        return ((List)rows);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        this.listView = (ListView) view.findViewById(R.id.sync_history_list_list);
        this.noDataView = (LinearLayout) view.findViewById(R.id.sync_history_list_nodata);
    }

    // Moves the shown date one day back and reloads the history.
    static void showPreviousDay(SyncHistoryListFragment fragment)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fragment.selectedDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Before the 1st, the date goes to the last day of the previous month, found with
        // getActualMaximum after the month is set, or to December 31 of the previous year. For
        // example, 2024-03-01 becomes 2024-02-29 and 2024-01-01 becomes 2023-12-31.
        if(day == 1)
        {
            if(month == 0)
            {
                calendar.set(Calendar.YEAR, year - 1);
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, 31);
            }

            else
            {
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        }

        else
        {
            calendar.set(Calendar.DAY_OF_MONTH, day - 1);
        }

        fragment.selectedDate = calendar.getTime();
        fragment.dayOffset--;
        fragment.dismissPopup();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Starts on the current date with the ALL filter; onViewCreated must already have set
        // listView and noDataView, which are used below.
        this.selectedDate = Calendar.getInstance().getTime();
        this.filterType = ResultFilter.ALL;
        this.items3 = new ArrayList();
        this.adapter8 = new SyncHistoryAdapter(this, null);
        this.historyLoader = new EventRepository(this.getActivity());
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(this.adapter8);
        this.dismissPopup();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sync_history_list, container, false);
    }

    @Override
    public void populateItems(List items)
    {
        // The toolbar gets the same list that dismissPopup rebuilds after each reload.
        this.setItems(this.getItemSpacing());
    }
}
