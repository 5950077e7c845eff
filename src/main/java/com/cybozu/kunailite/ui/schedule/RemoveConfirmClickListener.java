/*
 * Answers a remove-confirmation dialog for a ScheduleEditFragment. The negative button cancels the
 * dialog. The positive button removes the chosen facilities, sets the event type to repeat and
 * redraws the owner.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import java.util.ArrayList;

class RemoveConfirmClickListener implements DialogInterface.OnClickListener
{
    final ScheduleEditFragment owner;
    final ArrayList                       removeList;

    RemoveConfirmClickListener(ScheduleEditFragment owner, ArrayList removeList)
    {
        this.owner = owner;
        this.removeList = removeList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any other button, such as neutral, matches no case and does nothing.
        switch (which)
        {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // removeAll drops every element equal to one in removeList, including repeated
                // copies in facilities.
                owner.facilities.removeAll(removeList);
                owner.eventType = "repeat";
                // The redraw runs after the list and type change, so the views show the new state.
                owner.refreshAll();
                owner.updateFacilityViews();
                break;
        }
    }
}
