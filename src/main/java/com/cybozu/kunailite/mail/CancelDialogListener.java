/*
 * Closes the dialog by cancelling it, whichever button was pressed.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	CancelDialogListener(
			DeleteMailClickListener deleteMailClickListener) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
