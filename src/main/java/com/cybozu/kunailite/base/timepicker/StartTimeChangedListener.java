/*
 * Copies each change of the start picker into the dialog's startHour and startMinute fields, then
 * rebuilds the title from all four stored values, so the title tracks the picker.
 */
package com.cybozu.kunailite.base.timepicker;

import android.widget.TimePicker;

/**
 * 同期時間開始時間 変更リスナー
 */
class StartTimeChangedListener implements TimePicker.OnTimeChangedListener {

	final TimeRangeDialog dialog;

	StartTimeChangedListener(TimeRangeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		dialog.startHour = hourOfDay;
		dialog.startMinute = minute;
		dialog.updateTitle(dialog.startHour, dialog.startMinute, dialog.endHour, dialog.endMinute);
	}
}
