/*
 * Builds extras for MailSettingActivity that hold the list's appsModuleId and is_from_list set to
 * true, and passes them to h.a together with the activity and that class.
 */
package com.cybozu.kunailite.mail;

import android.os.Bundle;
import android.view.View;

import androidx.core.app.h;

import com.cybozu.kunailite.base.MailSettingActivity;

class MailSettingClickListener implements View.OnClickListener {
	final MailListFragment listFragment;

	MailSettingClickListener(MailListFragment listFragment) {
		this.listFragment = listFragment;
	}

	@Override
	public void onClick(View v) {
		Bundle settingExtras = new Bundle();
		settingExtras.putString("apps_module_id",
				listFragment.appsModuleId);
		settingExtras.putBoolean("is_from_list", true);
		h.a(listFragment.getActivity(),
				MailSettingActivity.class,
				settingExtras);
	}
}
