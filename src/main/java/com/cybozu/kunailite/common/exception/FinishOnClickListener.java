/*
 * Dialog button listener that finishes the hosting Activity after the button is pressed, when
 * closeActivity was requested.
 */
package com.cybozu.kunailite.common.exception;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{

    final KunaiException exception;
    final boolean closeActivity;
    final Context context;
    
    FinishOnClickListener(KunaiException exception,boolean closeActivity, Context context)
    {
        this.exception = exception;
        this.closeActivity = closeActivity;
        this.context = context;

    }

    public void onClick(DialogInterface dialog, int which)
    {

        // A Context that is not an Activity is never finished, even when closeActivity is true.
        if (closeActivity&&context instanceof Activity)
        {
               ((Activity)context).finish();
        }
    }

}
