/*
 * Opens the detail screen for one calendar event. On click it builds an argument bundle from the
 * event and the list owner's current date. It then hides the list fragment and adds a
 * ScheduleDetailFragment to the container in one back-stack transaction.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.schedule.bean.EventBean;

class EventOpenClickListener implements View.OnClickListener
{
    final CalendarListAdapter owner;
    final EventBean           event;

    EventOpenClickListener(CalendarListAdapter owner, EventBean event)
    {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void onClick(View view)
    {
        Bundle opts = androidx.core.app.h.a(owner.owner.getActivity(), event, owner.owner.currentDate);
        FragmentTransaction transaction = owner.owner.getFragmentManager().beginTransaction();

        // Putting the transaction on the back stack lets Back remove the detail fragment and show
        // the hidden list fragment again.
        transaction.addToBackStack(null);
        transaction.hide(owner.owner);
        // The detail fragment receives the bundle built from the event and the owner's
        // current day.
        transaction.add(R.id.container, ScheduleDetailFragment.newInstance(opts));
        // commitAllowingStateLoss lets the click commit even after the activity has saved its
        // state, at the cost of that transaction not being restored.
        transaction.commitAllowingStateLoss();
    }
}
