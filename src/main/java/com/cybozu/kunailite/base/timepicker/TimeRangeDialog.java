/*
 * Alert dialog with two time pickers for the start and end of a sync time range. The four int
 * fields mirror the pickers through the two change listeners and drive the "start-end" title and
 * the saved instance state. The OK button sends the pickers' current values to the listener;
 * cancel only closes the dialog.
 */
package com.cybozu.kunailite.base.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.schedule.SyncSettingFragment;

/**
 * 同期時間時間ダイアログ
 */
public class TimeRangeDialog extends AlertDialog implements DialogInterface.OnClickListener {
	/**
	 * TimeRangeCallback declares no methods, so onClick casts this to SyncSettingFragment; any
	 * non-null listener must be that type or the cast throws.
	 */
	private final TimeRangeCallback listener;
	private final TimePicker startPicker;
	private final TimePicker endPicker;
	/**
	 * Package-private so the start and end listener classes can update them directly.
	 */
	int startHour;
	int startMinute;
	int endHour;
	int endMinute;

	/**
	 * 同期時間時間ダイアログ
	 * @param context 現在のコンテキスト情報
	 * @param listener callback interface
	 * @param startHour 開始時間
	 * @param startMinute 開始分
	 * @param endHour 終了時間
	 * @param endMinute 終了分
	 * @param is24HourView 24時間表示かのフラグ
	 */
	public TimeRangeDialog(Context context,
			TimeRangeCallback listener,
			int startHour,
			int startMinute,
			int endHour,
			int endMinute,
			boolean is24HourView) {
		super(context);

		this.listener = listener;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;

		// OK is handled by this class's onClick; cancel has no handler and only dismisses.
		setButton(context.getString(android.R.string.ok), this);
		setButton2(context.getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);
		setIcon(R.drawable.common_dialog_time);

		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timeRangeView = inflater.inflate(R.layout.forbid_time_picker, null);

		setView(timeRangeView);

		startPicker = (TimePicker)timeRangeView.findViewById(R.id.startTimePicker);
		// The pickers are filled before their listeners are attached, so this setup raises no
		// callbacks and the title is set explicitly at the end of the constructor.
		startPicker.setIs24HourView(is24HourView);
		startPicker.setCurrentHour(this.startHour);
		startPicker.setCurrentMinute(this.startMinute);
		startPicker.setOnTimeChangedListener(new StartTimeChangedListener(this));

		endPicker = (TimePicker)timeRangeView.findViewById(R.id.endTimePicker);
		endPicker.setIs24HourView(is24HourView);
		endPicker.setCurrentHour(this.endHour);
		endPicker.setCurrentMinute(this.endMinute);
		endPicker.setOnTimeChangedListener(new EndTimeChangedListener(this));

		updateTitle(this.startHour, this.startMinute, this.endHour, this.endMinute);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// Clearing focus first lets each picker finish any text edit in progress before its
			// values are read.
			startPicker.clearFocus();
			endPicker.clearFocus();
			((SyncSettingFragment) listener).setTimeRange(startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
					endPicker.getCurrentHour(), endPicker.getCurrentMinute());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the keys written by onSaveInstanceState; getInt gives 0 for a missing key.
		startHour = savedInstanceState.getInt("startHour");
		startMinute = savedInstanceState.getInt("startMinute");
		endHour = savedInstanceState.getInt("endHour");
		endMinute = savedInstanceState.getInt("endMinute");

		// Refreshes the title from the restored fields; the pickers themselves are not set here.
		updateTitle(startHour, startMinute, endHour, endMinute);
	}

	@Override
	public Bundle onSaveInstanceState() {
		// Adds the four fields to the bundle from the superclass so that onRestoreInstanceState
		// finds them under the same keys.
		Bundle state = super.onSaveInstanceState();
		state.putInt("startHour", startHour);
		state.putInt("startMinute", startMinute);
		state.putInt("endHour", endHour);
		state.putInt("endMinute", endMinute);
		return state;
	}

	/**
	 * Dialogのラベル更新
	 */
	final void updateTitle(int startHour, int startMinute, int endHour, int endMinute) {
		// Joins the start and end times, each formatted by KunaiCommonUtil.formatTime with pattern
		// "HH:mm", using a hyphen. Called from the constructor, both listeners and state restore,
		// so the title follows every change.
		final String title = KunaiCommonUtil.formatTime(startHour, startMinute, "HH:mm")
		+ "-"
		+ KunaiCommonUtil.formatTime(endHour, endMinute, "HH:mm");
		setTitle(title);
	}
}
