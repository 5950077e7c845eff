/*
 * Saves the sync choices from the fragment's two check boxes and, when either choice differs from
 * the stored SyncSettings, asks whether to sync now. On Android 6.0 and later, a change also needs
 * the read and write contacts permissions. Missing permissions are requested, and
 * AddressSyncPermissionCallback completes the save. When nothing changed, the activity is closed.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.util.permissons.PermissionCallback;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

class AddressSyncClickListener implements View.OnClickListener {
	final AddressSettingFragment owner;
	final SyncSettings addressSettings;

	AddressSyncClickListener(AddressSettingFragment owner, SyncSettings addressSettings) {
		this.owner = owner;
		this.addressSettings = addressSettings;
	}

	@Override
	public void onClick(View v) {
		// XOR marks a change: a checked box with the setting off gives true, and a checked box
		// with the setting on gives false.
		boolean nameChanged = owner.facilityCheckBox.isChecked() ^ addressSettings.isSyncAddress();
		boolean groupChanged = owner.userCheckBox.isChecked() ^ addressSettings.isSyncUserData();
		// Runtime permissions exist only from API 23, and only a change needs them, so older
		// devices and unchanged settings take the else branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (nameChanged || groupChanged)) {
			List<String> permissions = new ArrayList<String>();

			if (!PermissionRequest.hasPermission(owner.getActivity(), "android.permission.READ_CONTACTS")) {
				permissions.add("android.permission.READ_CONTACTS");
			}


			if (!PermissionRequest.hasPermission(owner.getActivity(), "android.permission.WRITE_CONTACTS")) {
				permissions.add("android.permission.WRITE_CONTACTS");
			}

			// The outer test already requires a change, so with both permissions held this branch
			// always shows the dialog and returns. The request below runs only when a permission
			// is missing.
			if (permissions.isEmpty()) {
				//already has permissions
				SyncSettings settings = addressSettings;
				settings.setSyncAddress(owner.facilityCheckBox.isChecked());
				settings.setSyncUserData(owner.userCheckBox.isChecked());
				settings.save(owner.getActivity());
				if (nameChanged || groupChanged) {
					KunaiCommonUtil.buildTwoButtonDialog(owner.getActivity(),
							owner.getString(R.string.confirm),
							owner.getString(R.string.is_sync_now),
							owner.getString(R.string.sync_start),
							owner.getString(R.string.no),
							new SyncConfirmClickListener(owner, null)).show();
					return;
				}
			}

			// Nothing is saved on this path; settings are saved only in the callback's
			// onAllGranted, so a refusal leaves the stored choices as they were.
			FragmentActivity activity = owner.getActivity();

			PermissionRequest request = new PermissionRequest(activity);
			request.setPermissions(permissions.toArray(new String[permissions.size()]));
			PermissionCallback callback = new AddressSyncPermissionCallback(this, nameChanged, groupChanged);
			request.setCallback(callback);
			request.request();
		} else {
			SyncSettings settings = addressSettings;
			settings.setSyncAddress(owner.facilityCheckBox.isChecked());
			settings.setSyncUserData(owner.userCheckBox.isChecked());
			settings.save(owner.getActivity());
			if (nameChanged || groupChanged) {
				KunaiCommonUtil.buildTwoButtonDialog(owner.getActivity(),
						owner.getString(R.string.confirm),
						owner.getString(R.string.is_sync_now),
						owner.getString(R.string.sync_start),
						owner.getString(R.string.no),
						new SyncConfirmClickListener(owner, null)).show();
			} else {
				// Nothing changed, so there is nothing to sync and the screen closes.
				owner.getActivity().finish();
			}
		}

	}

}
