/*
 * Shows the free-time candidates found for a set of members and a date range, and lets the user
 * turn one into a new schedule. Search input arrives as fragment arguments in onCreate. A
 * ReportingAsyncTask is started with this fragment when the activity is created and again after
 * the edit screen returns RESULT_OK. The static loadCandidates and showSearchResult share the
 * fragment's fields: the first builds the condition, queries the repository and fills member
 * names, the second shows the list, an empty view or a failure view. The fragment is its own list
 * listener, and a click opens ScheduleEditActivity with the chosen candidate.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.adapter.CandidateAdapter;
import com.cybozu.kunailite.schedule.bean.CandidateBean;
import com.cybozu.kunailite.schedule.bean.ScheduleSummary;
import com.cybozu.kunailite.schedule.bean.StringPair;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.ScheduleEditActivity;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.prefs.ScheduleSearchUsageLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultFragment extends OverflowMenuBase implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    String endDate;
    /**
     * Members to search, handed to the repository as the condition's members.
     */
    ArrayList checkBoxBeans;
    /**
     * Checked members; their keys and values name each candidate's members and decide which member
     * an "or" candidate gets.
     */
    ArrayList checkedBeans;
    /**
     * Search results, replaced by each loadCandidates call and read by the list callbacks by
     * position.
     */
    List candidates;
    ListView resultList;
    /**
     * Duration string passed to the condition as its search time.
     */
    String interval;
    /**
     * Search condition string; "and" and "or" select how checked members are attached to
     * candidates.
     */
    String useAllFacility;
    String startDate;
    LinearLayout noResultLayout;
    LinearLayout failLayout;
    LinearLayout tenEventsWarning;
    private ArrayList searchUsers;
    private CandidateBean selectedCandidate;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.schedule_freetime_result, viewGroup, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Arguments are read before super.onCreate; with no arguments every search field stays
        // null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.checkBoxBeans = arguments.getParcelableArrayList("checkBoxBean");
            this.searchUsers = arguments.getParcelableArrayList("searchUsers");
            this.checkedBeans = arguments.getParcelableArrayList("checkedCheckBoxBeanList");
            this.startDate = arguments.getString("start_date");
            this.endDate = arguments.getString("end_date");
            this.interval = arguments.getString("interval");
            this.useAllFacility = arguments.getString("isUseAllFacility");
        }
        super.onCreate(bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes candidates directly, so the adapter must list them in the same
        // order.
        this.selectedCandidate = (CandidateBean) this.candidates.get(position);
        ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchAvailableTimeResultAdd", "", getActivity());
        Intent intent = new Intent(getActivity(), ScheduleEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("candidateBean", this.selectedCandidate);
        bundle.putParcelableArrayList("searchUsers", this.searchUsers);
        intent.putExtras(bundle);
        // Request code 0; onActivityResult reruns the search when the edit screen returns
        // RESULT_OK.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.selectedCandidate = (CandidateBean) this.candidates.get(position);
    }

    /**
     * Contributes a single text item, the search result string, to the menu's items.
     */
    @Override
    public void populateItems(List list) {
        list.add(new TextItem(R.string.sc_search_result));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.tenEventsWarning = (LinearLayout) view.findViewById(R.id.ten_events_waring);
        this.resultList = (ListView) view.findViewById(R.id.sc_search_result_list);
        Button button = (Button) view.findViewById(R.id.search_result_back);
        this.noResultLayout = (LinearLayout) view.findViewById(R.id.search_no_result_layout);
        this.failLayout = (LinearLayout) view.findViewById(R.id.search_fail_layout);
        // The ten-result warning starts hidden until a search fills the list.
        this.tenEventsWarning.setVisibility(View.GONE);
        button.setOnClickListener(new CancelActivityListener(this));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        new ReportingAsyncTask(this, getActivity()).execute(new Void[0]);
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; any other result, such as a cancel, leaves the current list as
        // it is.
        if (resultCode == -1) {
            new ReportingAsyncTask(this, getActivity()).execute(new Void[0]);
        }
    }

    /**
     * With no exception and loaded true, a non-empty candidate list is shown and an empty one
     * shows the no-result view; with a detailed exception the failure view shows; any other case
     * only hides the ten-result warning.
     */
    static void showSearchResult(SearchResultFragment fragment, KunaiException e, boolean loaded) {
        fragment.tenEventsWarning.setVisibility(View.GONE);
        // True only with checked members and the "or" condition; it is handed to CandidateAdapter.
        boolean isOrSearch = !KunaiCommonUtil.isCollectionEmpty(fragment.checkedBeans) && "or".equals(fragment.useAllFacility);
        if (e == null && loaded) {
            if (!KunaiCommonUtil.isCollectionEmpty(fragment.candidates)) {
                fragment.resultList.setVisibility(View.VISIBLE);
                fragment.noResultLayout.setVisibility(View.GONE);
                fragment.failLayout.setVisibility(View.GONE);
                if (!KunaiCommonUtil.isCollectionEmpty(fragment.checkedBeans)) {
                    for (CandidateBean candidate : (List<CandidateBean>) fragment.candidates) {
                        // "and" search: every checked member belongs to each candidate
                        if ("and".equals(fragment.useAllFacility)) {
                            ArrayList checked = fragment.checkedBeans;
                            candidate.setCheckBoxes((CheckBoxBean[]) checked.toArray(new CheckBoxBean[checked.size()]));
                            continue;
                        }
                        // "or" search: attach only the checked member matching the candidate
                        CheckBoxBean[] beans = new CheckBoxBean[1];
                        ArrayList checked = fragment.checkedBeans;
                        int index;
                        if (!KunaiCommonUtil.isCollectionEmpty(checked)) {
                            index = 0;
                            for (CheckBoxBean checkedBean : (ArrayList<CheckBoxBean>) fragment.checkedBeans) {
                                // Looks for the checked member whose key equals the candidate's
                                // first check box key; index counts misses only while that box
                                // exists, so a candidate without one keeps index 0.
                                if (candidate != null && candidate.getCheckBoxes() != null && candidate.getCheckBoxes()[0] != null) {
                                    if (candidate.getCheckBoxes()[0].getKey().equals(checkedBean.getKey())) {
                                        break;
                                    }
                                    index++;
                                }
                            }
                        } else {
                            index = 0;
                        }
                        // No match leaves index equal to the list size, so fall back to the first
                        // checked member; with 3 checked and no match, index 3 becomes 0.
                        if (index >= checked.size()) {
                            index = 0;
                        }
                        beans[0] = (CheckBoxBean) checked.get(index);
                        candidate.setCheckBoxes(beans);
                    }
                }
                // Exactly ten candidates shows the warning; the count comes from the search result
                // and is not capped here.
                if (fragment.candidates.size() == 10) {
                    fragment.tenEventsWarning.setVisibility(View.VISIBLE);
                }
                CandidateAdapter adapter = new CandidateAdapter(fragment.getActivity(), fragment.candidates, isOrSearch);
                fragment.resultList.setAdapter(adapter);
                // The fragment handles both selection and clicks, each reading candidates by
                // position.
                fragment.resultList.setOnItemSelectedListener(fragment);
                fragment.resultList.setOnItemClickListener(fragment);
            } else {
                fragment.resultList.setVisibility(View.GONE);
                fragment.noResultLayout.setVisibility(View.VISIBLE);
                fragment.failLayout.setVisibility(View.GONE);
            }
        } else if (e != null && e.isDetailed()) {
            fragment.resultList.setVisibility(View.GONE);
            fragment.noResultLayout.setVisibility(View.GONE);
            fragment.failLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a condition from the arguments: members, the and/or condition, the interval as search
     * time, and a single start and end date pair as the only range. The repository result replaces
     * candidates, then each returned member's value is rewritten from the checked members.
     */
    static void loadCandidates(SearchResultFragment fragment) {
        ScheduleSummary condition = new ScheduleSummary();
        condition.setMembers(fragment.checkBoxBeans);
        condition.setSearchCondition(fragment.useAllFacility);
        condition.setSearchTime(fragment.interval);
        ArrayList list = new ArrayList<>();
        list.add(new StringPair(fragment.startDate, fragment.endDate));
        condition.setCandidates(list);
        fragment.candidates = new ScheduleRepository(fragment.getActivity()).searchFreeTimes(condition);
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.candidates)) {
            for (CandidateBean candidate : (List<CandidateBean>) fragment.candidates) {
                CheckBoxBean[] beans = candidate.getCheckBoxes();
                if (beans != null && beans.length > 0) {
                    for (CheckBoxBean member : beans) {
                        // Matching is by suffix: a member key "a1" matches a checked key "1", and
                        // the first such checked member's value wins.
                        String key = member.getKey();
                        // take the value of the first checked member whose key ends the member's key
                        String value = "";
                        if (!KunaiCommonUtil.isCollectionEmpty(fragment.checkedBeans)) {
                            Iterator iterator = fragment.checkedBeans.iterator();
                            while (iterator.hasNext()) {
                                CheckBoxBean checkedBean = (CheckBoxBean) iterator.next();
                                if (key.endsWith(checkedBean.getKey())) {
                                    value = checkedBean.getValue();
                                    break;
                                }
                            }
                        }
                        // A member with no matching checked member, or with no checked members at
                        // all, gets an empty value.
                        member.setValue(value);
                    }
                }
            }
        }
    }
}
