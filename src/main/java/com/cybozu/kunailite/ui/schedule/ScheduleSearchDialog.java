/*
 * Builds a list dialog of schedule search choices. The list holds searching one's own schedule,
 * user or facility search, up to two saved search histories, and, always last, the available-time
 * search. onCreateDialog fills the labels and loads the histories before the adapter is built.
 * onClick then maps the tapped index to a screen, passing the index and, for history rows, the
 * saved checkbox beans.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;
import com.cybozu.kunailite.schedule.bean.ScheduleItemSet;
import com.cybozu.kunailite.schedule.bean.ScheduleTargetBuilder;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.ScheduleFreeTimeSearchActivity;
import com.cybozu.kunailite.ui.ScheduleTargetSearchActivity;

import java.util.ArrayList;

public class ScheduleSearchDialog extends androidx.fragment.app.DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * The order of the labels fixes what each index means. There are two fixed entries, then zero
	 * to two history entries, then the available-time entry.
	 */
	private ArrayList searchLabels = new ArrayList();
	private ArrayList userHistoryBeans = new ArrayList();
	private ArrayList facilityHistoryBeans = new ArrayList();

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The available-time entry is always last, so its index is 2, 3 or 4 depending on how many
		// histories loaded. It is tested first, which keeps indexes 2 and 3 from being read as
		// history when no history row exists there.
		if (which == this.searchLabels.size() - 1) {
			ScheduleListUsageLogger.getInstance().record(
					"ScheduleListAvailableTimeSearch", "",
					this.getActivity());
			androidx.core.app.h.a(this.getActivity(),
					ScheduleFreeTimeSearchActivity.class);
		} else {
			Intent intent = new Intent(this.getActivity(),
					ScheduleTargetSearchActivity.class);
			Bundle bundle = new Bundle();
			// The tapped index is passed under the target activity's simple class name.
			bundle.putInt(ScheduleTargetSearchActivity.class.getSimpleName(),
					which);
			if (which == 0) { // 自分
				ScheduleListUsageLogger.getInstance().record(
						"ScheduleListSelfSearch", "",
						this.getActivity());
			}
			if (which == 1) { // ユーザー/施設検索
				ScheduleListUsageLogger.getInstance().record(
						"ScheduleListUsersSearch", "",
						this.getActivity());
			}
			// Index 2 reaches this point only when at least one history loaded, and index 3 only
			// when two did. The first history is paired with userHistoryBeans and the second with
			// facilityHistoryBeans.
			if (which == 2) {
				ScheduleListUsageLogger.getInstance().record(
						"ScheduleListHistorySearch", "",
						this.getActivity());
				bundle.putParcelableArrayList("checkBoxBean",
						this.userHistoryBeans);
			} else if (which == 3) {
				ScheduleListUsageLogger.getInstance().record(
						"ScheduleListHistorySearch", "",
						this.getActivity());
				bundle.putParcelableArrayList("checkBoxBean",
						this.facilityHistoryBeans);
			}
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
		// The dialog is dismissed on both paths.
		dialog.dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.searchLabels.add(this.getActivity().getResources()
				.getString(R.string.schedule_search_myself));
		this.searchLabels.add(this.getActivity().getResources()
				.getString(R.string.schedule_user_facility_search));
		try {
			// A failure while loading history is only logged, so the dialog still opens with its
			// fixed entries.
			this.loadSearchHistory();
		} catch (KunaiException e) {
			Logger.warning(e);
		}
		this.searchLabels.add(this
				.getActivity()
				.getResources()
				.getString(R.string.schedule_available_time_search));

		String[] items = new String[this.searchLabels.size()];
		String[] titles = (String[]) this.searchLabels.toArray(items);
		SingleLineArrayAdapter adapter = new SingleLineArrayAdapter(this,
				this.getActivity(), titles);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		return builder
				.setIcon(R.drawable.common_tool_popup_search)
				.setTitle(R.string.schedule_search)
				.setAdapter(adapter, this)
				.create();
	}

	private void loadSearchHistory() throws KunaiException {
		ScheduleRepository scheduleRepository = new ScheduleRepository(
				this.getActivity());
		// The event count sets the highest history number, and the loop counts down from it toward
		// 1.
		int historyNumber = scheduleRepository.getEventCount();
		ScheduleTargetBuilder scheduleTargetBuilder = new ScheduleTargetBuilder();

		String search = "";

		// The loop stops once four labels exist (the two fixed ones plus two histories) or the
		// numbers run out. Sets that are null or have an empty condition are skipped without
		// adding a label.
		while (this.searchLabels.size() < 4 && historyNumber > 0) {
			ScheduleItemSet scheduleItemSet = scheduleTargetBuilder
					.loadTargets(scheduleRepository, historyNumber);
			if (scheduleItemSet != null
					&& !TextUtils.isEmpty(scheduleItemSet.getCondition())) {
				search = scheduleItemSet.getCondition();
				// The first usable set fills userHistoryBeans and the next fills
				// facilityHistoryBeans. For example, with a count of 5, an empty set at 5 and
				// valid sets at 4 and 3, entry 4 becomes the user history, entry 3 the facility
				// history, and the loop ends.
				if (KunaiCommonUtil
						.isCollectionEmpty(ScheduleSearchDialog.this.userHistoryBeans)) {
					this.userHistoryBeans = scheduleItemSet.getItems();
				} else {
					this.facilityHistoryBeans = scheduleItemSet.getItems();
				}
				// The saved condition is substituted into the schedule_search_history format
				// string to make the label.
				String str = String
						.format(this.getActivity().getResources()
								.getString(R.string.schedule_search_history),
								search);

				this.searchLabels.add(str);
			}
			historyNumber--;
		}
	}
}
