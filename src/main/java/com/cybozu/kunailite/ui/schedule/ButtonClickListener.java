/*
 * Forwards every click on the view it is attached to to the owning WorkflowDetailFragment's
 * showPreviousRequest, whatever view was clicked.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ButtonClickListener implements View.OnClickListener
{
    final WorkflowDetailFragment owner;

    ButtonClickListener(WorkflowDetailFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View item)
    {
        owner.showPreviousRequest();
    }
}
