/*
 * Facility variant of MemberSelectFragment. It supplies the facility data source, a default
 * no-group entry and facility-specific strings, and reports list type 2.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.schedule.provider.ScheduleFilteredListProvider;
import com.cybozu.kunailite.schedule.provider.ScheduleListProvider;

import java.util.ArrayList;
import java.util.List;

public final class FacilitySelectFragment extends MemberSelectFragment {
	private boolean noApproval;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments or no flag, noApproval stays false, and createRepository then returns
		// a ScheduleListProvider.
		Bundle args = getArguments();
		if (args != null)
			this.noApproval = args.getBoolean("IS_NOAPPROVAL", false);

	}

	@Override
	protected OrganizationSource createRepository(Context  activity) {

		if (noApproval) {
			return new ScheduleFilteredListProvider(activity);
		}
		return new ScheduleListProvider (activity);
	}

	@Override
	protected List buildDefaultItems(Context activity) {
		{
			List items = new ArrayList();

			final CheckBoxBean bean = new CheckBoxBean();
			// Key "-1" with group id 2 marks a single placeholder entry labelled as facilities
			// without a group.
			bean.setKey("-1");
			bean.setValue(activity.getString(R.string.no_group_facilities));
			bean.setGroupId(2);

			items.add(bean);
			return items;

		}
	}

	@Override
	protected int dismissPopup() {
		return R.string.search_facilities_hint;
	}

	@Override
	protected int getItemSpacing() {
		// Type 2 makes SelectAllClickListener and ClearAllClickListener record only facility usage
		// events.
		return 2;
	}

	@Override
	protected int layoutItems() {
		return R.string.selected_facilities;
	}

	@Override
	protected int getToolbarTitleResId() {
		return R.string.facilitiy_select;
	}

	@Override
	protected boolean usesMemberType() {
		return false;
	}


}
