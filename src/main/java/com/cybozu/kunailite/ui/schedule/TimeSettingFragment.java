/*
 * Screen for choosing the start and end of a schedule entry. The ScheduleRecord from the
 * timeSettingBean argument is shown with host as the start text and category as the end text, and
 * each row opens a DatePickerFragment for its side. The edited record comes back through onResult,
 * which replaces the field and refreshes the texts. OK returns the current record to the calling
 * activity as its result; Cancel just finishes.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class TimeSettingFragment extends OverflowMenuBase implements View.OnClickListener, FollowResultCallback {
	private TextView		startText;
	private TextView		endText;
	private ScheduleRecord	timeSetting;
	private RelativeLayout endLayout;

    /**
     * The picker gets the record and an is_end flag and reports back to this fragment as its
     * target; request code 0 is not checked by onResult.
     */
    private void openPicker(boolean isEndTime) {

    	ScheduleRecord setting = timeSetting;

        DatePickerFragment picker = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_end", isEndTime);
        args.putSerializable("timeSettingBean", setting);
        picker.setArguments(args);
        picker.setTargetFragment(TimeSettingFragment.this, 0);
        picker.show(getFragmentManager(), null);
    }

    private void updateTimeTexts() {
    	startText.setText(timeSetting.getHost());
    	endText.setText(timeSetting.getCategory());

    	// For an all-day record, the end text shows the sc_repeat_enddate_no_period string instead
    	// of category.
    	if (timeSetting.isAllDay()) {
    		endText.setText(getString(R.string.sc_repeat_enddate_no_period));
    	}
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Button btnOk = (Button) view.findViewById(R.id.confirm_bar_ok);
		Button btnCancel = (Button) view.findViewById(R.id.confirm_bar_cancel);

		endLayout = (RelativeLayout) view.findViewById(R.id.end_lay);
		startText = (TextView) view.findViewById(R.id.start);
		endText = (TextView) view.findViewById(R.id.end);

		RelativeLayout startLay = (RelativeLayout) view.findViewById(R.id.start_lay);

		// When the record's end field is "after", the start row is disabled and its text greyed,
		// so tapping it does not open the picker.
		if ("after".equals(timeSetting.getEnd())) {
			startLay.setEnabled(false);
			startText.setTextColor(Color.parseColor("#888888"));
		}

		startLay.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The record must be present, since onViewCreated and updateTimeTexts read it without
			// a null check.
			timeSetting = (ScheduleRecord) bundle.getSerializable("timeSettingBean");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_lay:
				openPicker(false); // for the start time of the event
				break;

			case R.id.end_lay:
				openPicker(true); // for the end time of the event
				break;

			case R.id.confirm_bar_ok:
				Intent intenCallBack = new Intent();
				// The record is returned under the same key used for this fragment's arguments.
				intenCallBack.putExtra("timeSettingBean", timeSetting);
	            getActivity().setResult(Activity.RESULT_OK, intenCallBack);
				getActivity().finish();
				break;

			case R.id.confirm_bar_cancel:
				getActivity().finish();
				break;

			default:

				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
									ViewGroup container,
										Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schedule_date_select, container, false);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onViewCreated, so the text views exist.
		updateTimeTexts();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void populateItems(List items) {
		items.add(new TextItem(R.string.sc_edit_time_setting_title));
	}

	@Override
	public void onResult(int requestCode, int resultCode, Bundle result) {
		if (resultCode == Activity.RESULT_OK && result != null) {
			// The returned record replaces the field, so later picks and OK use the edited copy.
			timeSetting = (ScheduleRecord) result.getSerializable("timeSettingBean");
		 	updateTimeTexts();
		}
	}
}
