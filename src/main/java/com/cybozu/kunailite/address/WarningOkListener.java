package com.cybozu.kunailite.address;

import android.content.DialogInterface;

import com.cybozu.kunailite.common.bean.DownloadQueue;

/**
 * This internal class is used for executing operations when 'OK' button or
 * 'Cancel' button is clicked in WarningActivity.
 * 
 */
class WarningOkListener implements DialogInterface.OnClickListener
{
	final WarningActivity activity;

	WarningOkListener(final WarningActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
		{ // OK button is clicked.
			// OK only clears the running flag, while any other button calls cancelAll instead.
			DownloadQueue.getInstance().running = false;
		}
		else {
			// Any other button is clicked.
			DownloadQueue.getInstance().cancelAll();
		}
		// Finished in both branches, since the activity exists only to host this dialog.
		activity.finish();
	}
}
