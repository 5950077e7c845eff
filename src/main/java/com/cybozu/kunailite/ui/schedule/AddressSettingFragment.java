/*
 * Settings screen with two check boxes that switch syncing of addresses and of user data, plus OK
 * and Cancel buttons. The check boxes are bound in onViewCreated and filled from SyncSettings in
 * onActivityCreated, which relies on the fields already being set. When either sync option is
 * already on and the device runs Android 6.0 or later, it requests whichever contacts read and
 * write permissions are still missing, and a CheckBoxPermissionCallback receives the outcome. OK
 * hands the shared SyncSettings instance to AddressSyncClickListener, and Cancel goes through
 * FinishClickListener.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class AddressSettingFragment  extends OverflowMenuBase {
    CheckBox facilityCheckBox;
    CheckBox userCheckBox;
    @Override
    public void onViewCreated(View itemFragment, Bundle savedInstanceState) {
        // One listener serves both rows. It is attached to the row layouts rather than to the
        // check boxes, so a tap anywhere in a row reaches it.
        View.OnClickListener listener = new CheckBoxToggleListener(this, null);
        this.facilityCheckBox = (CheckBox) itemFragment.findViewById(R.id.cb_is_sync_address);
        this.userCheckBox = (CheckBox)itemFragment.findViewById(R.id.cb_is_sync_user);

        itemFragment.findViewById(R.id.lay_is_sync_address).setOnClickListener(listener);
        itemFragment.findViewById(R.id.lay_is_sync_user_data).setOnClickListener(listener);
        Button syncAddressBtn = (Button) itemFragment.findViewById(R.id.address_set_btn_ok);
        SyncSettings syncSettings = SyncSettings.getInstance(getActivity());
        // Permissions are requested only when a sync option is already enabled. With both options
        // off, no request is made here.
        if ((syncSettings.isSyncAddress()) ||
                (syncSettings.isSyncUserData())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Collects only the permissions not yet granted. If both are granted, the list
                // stays empty and request() is never called.
                ArrayList permissionList = new ArrayList();
                if (!PermissionRequest.hasPermission(getActivity(), "android.permission.READ_CONTACTS")) {
                    permissionList.add("android.permission.READ_CONTACTS");
                }
                if (!PermissionRequest.hasPermission(getActivity(), "android.permission.WRITE_CONTACTS")) {
                    permissionList.add("android.permission.WRITE_CONTACTS");
                }
                if (!permissionList.isEmpty())
                {
                    FragmentActivity activity = getActivity();
                    PermissionRequest request = new PermissionRequest(activity);
                    // The array is sized to the number of missing permissions, so it holds one or
                    // two entries.
                    request.setPermissions((String[])permissionList.toArray(new String[permissionList.size()]));
                    request.setCallback(new CheckBoxPermissionCallback(this));
                    request.request();
                }

            }
        }
        syncAddressBtn.setOnClickListener(new AddressSyncClickListener(this,syncSettings));
        Button addressSetCancelBtn = (Button)itemFragment.findViewById(R.id.address_set_btn_cancel);
        addressSetCancelBtn.setOnClickListener(new FinishClickListener(this));
    }

    @Override
    public void populateItems(List wrappedItems) {
        wrappedItems.add(new TextItem(R.string.address_sync_setting));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SyncSettings settings = SyncSettings.getInstance(getActivity());
        // Both check boxes are null until onViewCreated has run, so this must come after it.
        this.facilityCheckBox.setChecked(settings.isSyncAddress());
        this.userCheckBox.setChecked(settings.isSyncUserData());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.address_setting, container,false);
    }
}
