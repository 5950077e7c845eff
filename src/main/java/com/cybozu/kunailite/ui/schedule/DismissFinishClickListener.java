/*
 * Closes the dialog it is attached to and then finishes the activity that hosts the given
 * AddressSettingFragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

final class DismissFinishClickListener
    implements
    android.content.DialogInterface.OnClickListener {

  final AddressSettingFragment owner;

  DismissFinishClickListener(AddressSettingFragment address_setting_activity,
      CheckBoxPermissionCallback checkboxpermissioncallback) {
    owner = address_setting_activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.getActivity().finish();
  }
}
