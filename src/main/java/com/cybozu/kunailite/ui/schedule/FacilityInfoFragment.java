/*
 * Detail screen for one facility: it reads an id, a name and a memo from its arguments, shows the
 * name and memo, and builds the toolbar items. A static counter shared by all instances tracks
 * attached screens, going up in onAttach and down in onDetach. populateItems adds the new-schedule
 * and search shortcuts only when exactly one screen is attached. createCheckBoxBean turns the same
 * three values into a checked selection entry.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class FacilityInfoFragment extends OverflowMenuBase {
	/**
	 * Shared across instances. For example, with two facility screens attached the count is 2, and
	 * only the title item is shown.
	 */
	private static final AtomicInteger activeCount = new AtomicInteger();
	String masterId;
	String facilityName;
	String facilityMemo;

	@Override
	public void onDetach() {
		activeCount.decrementAndGet();
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {

		activeCount.incrementAndGet();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// Without arguments the three fields stay null, and both text views receive null text.
		if (arguments != null) {
			this.masterId = arguments.getString("MASTERID");
			this.facilityName = arguments.getString("name");
			this.facilityMemo = arguments.getString("memo");

		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.facility_info_f, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		((TextView)view.findViewById(R.id.facility_name)).setText(this.facilityName);
		((TextView)view.findViewById(R.id.facility_memo)).setText(this.facilityMemo);
	}

	@Override
	public void populateItems(List wrappedItems) {
		wrappedItems.add(new TextItem(this.facilityName));
		// The shortcut buttons are shown only while a single facility screen is attached.
		if(activeCount.get() == 1){
			wrappedItems.add(new IconMenuItem(R.drawable.common_tool_user_data,
					new AddScheduleListener(this),
					R.string.schedule_new));

			wrappedItems.add(new IconMenuItem(R.drawable.common_tool_search,
					new FacilitySearchClickListener(this),
					R.string.schedule_search));
			return;
		}
	}

	/**
	 * The key is the facility id, the value is the name and the extra field is the memo. The bean
	 * is pre-checked and placed in group 4.
	 */
	static CheckBoxBean createCheckBoxBean(FacilityInfoFragment fragment) {
		CheckBoxBean bean = new CheckBoxBean();
		bean.setKey(fragment.masterId);
		bean.setExtraB(fragment.facilityMemo);
		bean.setValue(fragment.facilityName);
		bean.setChecked(true);
		bean.setGroupId(4);
		return bean;
	}
}
