/*
 * Copies each change of the end picker into the dialog's endHour and endMinute fields, then
 * rebuilds the title from all four stored values, so the title tracks the picker.
 */
package com.cybozu.kunailite.base.timepicker;

import android.widget.TimePicker;

/**
 * 同期時間終了時間 変更リスナー
 */
class EndTimeChangedListener implements TimePicker.OnTimeChangedListener {

	final TimeRangeDialog dialog;

	EndTimeChangedListener(TimeRangeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		dialog.endHour = hourOfDay;
		dialog.endMinute = minute;
		dialog.updateTitle(dialog.startHour, dialog.startMinute, dialog.endHour, dialog.endMinute);
	}
}
