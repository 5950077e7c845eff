/*
 * Tracks a finger drag across calendar cells to select a range. It stores the start and end cell
 * indexes on the fragment and refreshes the selection after each event.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener implements View.OnTouchListener {
	final ScheduleCalendarFragment owner;

	PageTouchListener(ScheduleCalendarFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		boolean selectOnly = true;

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// The touched cell's tag must be an integer string, or parseInt throws.
			owner.rangeStart = Integer.parseInt(v.getTag().toString());
			selectOnly = false;
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// A negative start means no drag began, so the event is ignored.
			if (owner.rangeStart < 0) {
				return false;
			}

			owner.rangeEnd = ScheduleCalendarFragment.findCellIndex(owner, owner.rangeStart, e.getX(), e.getY());

		} else {
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				if (owner.rangeStart < 0) {
					return false;
				}
				owner.rangeEnd = ScheduleCalendarFragment.findCellIndex(owner, owner.rangeStart, e.getX(), e.getY());
			}
			selectOnly = false;
		}

		// selectOnly stays true only for ACTION_UP. Down, move and any other action pass false.
		ScheduleCalendarFragment.updateRangeSelection(owner, selectOnly);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
