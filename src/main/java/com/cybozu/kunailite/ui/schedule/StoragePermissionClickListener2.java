/*
 * Toggles the logger check box and saves the new state with LoggerConfig. On API 23 and later,
 * when external storage write permission is missing, it requests the permission first. In that
 * case the box is not flipped here, and this listener is handed to CheckTogglePermissionCallback.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.util.permissons.PermissionCallback;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

class StoragePermissionClickListener2 implements View.OnClickListener {
	final CheckBox checkBox;
	final LoggerSettingFragment owner;

	StoragePermissionClickListener2(LoggerSettingFragment owner, CheckBox checkBox) {
		this.owner = owner;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionRequest.hasPermission(owner.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
				// The box is flipped before it is read, so the saved value is the new state.
				checkBox.setChecked(!checkBox.isChecked());
				LoggerConfig.setEnabled(owner.getActivity(), checkBox.isChecked());
			} else {
				FragmentActivity activity = owner.getActivity();
				PermissionRequest request = new PermissionRequest(activity);
				PermissionCallback callback = new CheckTogglePermissionCallback(this);
				request.setCallback(callback);
				request.setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
				request.request();
			}
		} else {
			// Before API 23 permissions are granted at install time, so no request is made.
			checkBox.setChecked(!checkBox.isChecked());
			LoggerConfig.setEnabled(owner.getActivity(), checkBox.isChecked());
		}
	}
}
