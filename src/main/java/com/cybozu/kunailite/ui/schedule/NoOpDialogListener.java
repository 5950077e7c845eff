/*
 * Dialog button listener for the workflow detail page. Its click does nothing, and it does not
 * keep the page it is given.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

    NoOpDialogListener(WorkflowDetailFragment page) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }

}
