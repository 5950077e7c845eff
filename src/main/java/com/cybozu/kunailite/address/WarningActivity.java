/*
 * Shows a yes/no warning dialog as soon as the activity is created. WarningOkListener handles its
 * buttons and WarningKeyListener handles key presses, and either one can finish this activity.
 */
package com.cybozu.kunailite.address;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public final class WarningActivity extends Activity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Dialog dialog = KunaiCommonUtil.buildYesNoDialog(this, getString(R.string.title_4_warning),
				getString(R.string.text_4_warning), new WarningOkListener(this));
		dialog.setOnKeyListener(new WarningKeyListener(this));
		dialog.show();
		
	}
}
