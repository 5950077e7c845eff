/*
 * Click handler that asks the owning calendar fragment to update its today item.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class OwnerClickListener implements View.OnClickListener
{
    OwnerClickListener(ScheduleCalendarFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.updateTodayItem();
    }
    final ScheduleCalendarFragment owner;
}
