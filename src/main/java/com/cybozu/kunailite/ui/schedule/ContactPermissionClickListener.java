package com.cybozu.kunailite.ui.schedule;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.ArrayList;

class ContactPermissionClickListener implements View.OnClickListener {
    final MailAddressFragment owner;

    ContactPermissionClickListener(MailAddressFragment owner) {
        this.owner = owner;
    }

    /**
     * The address to add is carried in the tapped view's tag.
     */
    @Override
    public void onClick(View view) {
        MailAddress address = (MailAddress)view.getTag();
        // Runtime permissions exist only from API 23. Below that the address menu is shown directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList permissions = new ArrayList();
            if(!PermissionRequest.hasPermission(this.owner.getActivity(), "android.permission.READ_CONTACTS")) {
                permissions.add("android.permission.READ_CONTACTS");
            }

            if(!PermissionRequest.hasPermission(this.owner.getActivity(), "android.permission.WRITE_CONTACTS")) {
                permissions.add("android.permission.WRITE_CONTACTS");
            }

            // Only the permissions still missing are requested. When both are already held, the
            // address menu is shown at once.
            if(!permissions.isEmpty()) {
                FragmentActivity activity = this.owner.getActivity();
                PermissionRequest request = new PermissionRequest(activity);
                String[] requested = (String[])permissions.toArray(new String[permissions.size()]);
                request.setPermissions(requested);
                ContactPermissionCallback callback = new ContactPermissionCallback(this, address);
                request.setCallback(callback);
                request.request();
                // Returns so the address menu is shown only from the callback after a grant, never
                // twice.
                return;
            }

            MailAddressFragment.showAddressMenu(this.owner, address);
        } else {
            MailAddressFragment.showAddressMenu(this.owner, address);
        }

    }
}
