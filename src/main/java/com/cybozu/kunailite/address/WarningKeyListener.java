package com.cybozu.kunailite.address;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cybozu.kunailite.common.bean.DownloadQueue;

/**
 * This internal class is used for executing operations when the back key
 * is pressed on the dialog of WarningActivity.
 * 
 */
class WarningKeyListener implements DialogInterface.OnKeyListener
{
	final WarningActivity activity;

	WarningKeyListener(final WarningActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
	{
		// Back is treated like a non-OK button: the queue is cancelled and the activity finished.
		// Returning true consumes the key; other keys keep default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			DownloadQueue.getInstance().cancelAll();
			activity.finish();
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
