/*
 * Forwards each adapter item click to the clicked view's performClick, so that view's own listener
 * handles it.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

class PerformClickItemListener implements AdapterView.OnItemClickListener {
    PerformClickItemListener(ScheduleCalendarFragment fragment) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.performClick();
    }
}
