/*
 * Completes the address sync save once the contacts permission request ends. When every permission
 * is granted, it stores the check box states and offers to sync now. Otherwise it closes the
 * activity without saving. It reaches the fragment and the settings through the
 * AddressSyncClickListener that created it.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.util.permissons.PermissionCallback;

class AddressSyncPermissionCallback extends PermissionCallback {
	final boolean nameChanged;
	final boolean groupChanged;
	final AddressSyncClickListener owner;

	AddressSyncPermissionCallback(AddressSyncClickListener owner, boolean nameChanged, boolean groupChanged) {
		this.owner = owner;
		this.nameChanged = nameChanged;
		this.groupChanged = groupChanged;
	}

	@Override
	public void onAllGranted() {
		SyncSettings settings = owner.addressSettings;
		settings.setSyncAddress(owner.owner.facilityCheckBox.isChecked());
		settings.setSyncUserData(owner.owner.userCheckBox.isChecked());
		settings.save(owner.owner.getActivity());

		// AddressSyncClickListener creates this callback only after it has detected a change, so
		// when created from there the sync dialog is the path taken.
		boolean syncState = nameChanged || groupChanged;
		if (syncState) {
			KunaiCommonUtil.buildTwoButtonDialog(owner.owner.getActivity(),
					owner.owner.getString(R.string.confirm),
					owner.owner.getString(R.string.is_sync_now),
					owner.owner.getString(R.string.sync_start),
					owner.owner.getString(R.string.no),
					new SyncConfirmClickListener(owner.owner, null)).show();

		} else {
			owner.owner.getActivity().finish();
		}
	}

	@Override
	public void onRationaleNeeded(String permission) {
		// Both refusal paths close the screen and leave the stored settings untouched.
		owner.owner.getActivity().finish();
	}

	@Override
	public void onPermissionDenied(String permission) {
		owner.owner.getActivity().finish();
	}
}
