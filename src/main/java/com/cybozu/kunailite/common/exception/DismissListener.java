/*
 * Dialog button listener that only dismisses the dialog; buildErrorDialog attaches it to the OK
 * button.
 */
package com.cybozu.kunailite.common.exception;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{

    final KunaiException exception;

    DismissListener(KunaiException exception)
    {
        this.exception = exception;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
