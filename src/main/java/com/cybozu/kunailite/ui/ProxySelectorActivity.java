/*
 * Workflow proxy selection screen. It hosts a ProxySelectFragment and passes it the checked
 * proxies from the intent and a title resource chosen from the wfProxy flag.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.ProxySelectFragment;

import java.util.ArrayList;

public final class ProxySelectorActivity extends SyncProgressBarActivity {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sync_progress);

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			ArrayList checkedProxies = intent.getParcelableArrayListExtra("checkBoxBean");

			// A wfProxy of 2, or no extra at all, selects the applicant title, and any other value
			// selects the approver title. The fragment then receives the resource id under the
			// same wfProxy key, not the original flag.
			int titleId = intent.getIntExtra("wfProxy", 2);
			if (titleId == 2) {
				titleId = R.string.wf_select_proxy_applicant;
			} else {
				titleId = R.string.wf_select_proxy_approver;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment content = new ProxySelectFragment();

			Bundle args = new Bundle();
			args.putParcelableArrayList("checkBoxBean", checkedProxies);
            args.putInt("wfProxy", titleId);
			content.setArguments(args);

			ft.add(R.id.container, content);
			ft.commit();
		}
	}

	/**
	 * Empty, so hideProgressBar calls do nothing here.
	 */
	@Override
	public void hideProgressBar() {
	}
}
