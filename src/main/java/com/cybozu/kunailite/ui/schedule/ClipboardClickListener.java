/*
 * On click, passes the adapter's activity and the text fixed at construction to h.c; neither value
 * changes after the listener is built.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ClipboardClickListener implements View.OnClickListener {
    final CalendarListAdapter adapter;
    final String text;

    ClipboardClickListener(CalendarListAdapter calendarAdapter, String text) {
        this.adapter = calendarAdapter;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        androidx.core.app.h.c(this.adapter.activity, this.text);
    }
}
