/*
 * Sets up the schedule search screen for searching by target. It reads the search type and
 * preselected items from its arguments, fills the member and facility selections from them, and on
 * search saves the condition when needed and starts the result activity with the period and
 * targets.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleTargetBuilder;
import com.cybozu.kunailite.ui.ScheduleTargetSearchActivity;
import com.cybozu.kunailite.ui.ScheduleTargetSearchResultActivity;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

/**
 * The target search fragment.
 */
public class TargetSearchFragment extends ScheduleSearchFragment {
  /** The search type */
  private int searchType;
  /** List of initial check box bean */
  private List initialItems;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // Defaults to -1 when absent, so only an explicit 0 adds the current user.
      searchType = args.getInt(ScheduleTargetSearchActivity.class.getSimpleName(), -1);
      initialItems = args.getParcelableArrayList("checkBoxBean");
    }
  }

  @Override
  protected void prepareData() {
  }

  @Override
  protected void applyPeriodSettings() {
    searchButton.setText(R.string.sc_target_search);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Type 0 starts from the current user alone; any other type uses the passed items, and each
    // one is marked checked.
    if (searchType == 0) {
      addCurrentUser();
    } else if (!KunaiCommonUtil.isCollectionEmpty(initialItems)) {
      for (CheckBoxBean checkBoxBean : (List<CheckBoxBean>) initialItems) {
        checkBoxBean.setChecked(true);
        // Group id 4 marks a facility; every other item is treated as a member.
        if (checkBoxBean.getGroupId() == 4) {
          selectedFacilities.add(checkBoxBean);
        } else {
          selectedMembers.add(checkBoxBean);
        }
      }
      // Each list is redrawn only when it received items.
      if (!KunaiCommonUtil.isCollectionEmpty(selectedFacilities)) {
        layoutItems();
      }
      if (!KunaiCommonUtil.isCollectionEmpty(selectedMembers)) {
        refreshMemberList();
      }
    }
  }

  @Override
  protected int getSearchMode() {
    return 1;
  }

  @Override
  protected boolean isDateRangeMode() {
    return true;
  }

  @Override public void populateItems(List list) {
    list.add(new TextItem(R.string.sc_target_search));
  }

  @Override
  protected void startSearch() {
    try {
      ScheduleTargetBuilder scheduleTargetBuilder = new ScheduleTargetBuilder();
      // The condition is saved only when ScheduleTargetBuilder reports other targets in
      // searchTargets.
      if (scheduleTargetBuilder.hasOtherTargets(searchTargets)) {
        beanLoader.saveSearchCondition(searchTargets);
      }
    } catch (KunaiException kunaiException) {
      // A failed save shows its dialog, but the search still goes ahead.
      kunaiException.buildDialog(getActivity()).show();
    }
    Intent intent = new Intent(getActivity(), ScheduleTargetSearchResultActivity.class);
    Bundle bundle = new Bundle();
    // The period and targets travel as extras, and request code 3 identifies the returning result.
    bundle.putLong("searchStartTime", startMillis);
    bundle.putLong("searchEndTime", endMillis);
    bundle.putParcelableArrayList("searchList", searchTargets);
    intent.putExtras(bundle);
    startActivityForResult(intent, 3);
  }
}
