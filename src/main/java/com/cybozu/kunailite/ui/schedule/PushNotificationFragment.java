/*
 * Settings screen for a single push-notification toggle. The checkbox starts from the stored
 * status, which defaults to false. Tapping the row flips that status, stores it, registers or
 * unregisters with FcmRegistrar and updates the checkbox. The screen closes on start when the
 * app's notifications are turned off at system level.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.fcm.FcmRegistrar;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

/**
 * Push notification setting.
 */
public class PushNotificationFragment extends OverflowMenuBase implements View.OnClickListener {
    private RelativeLayout pushLayout;
    private CheckBox pushCheckBox;


    @Override
    public void onStart() {
        // Leave the screen when notifications are disabled for the app
        if (!NotificationManagerCompat.from(this.getActivity()).areNotificationsEnabled()) {
            // Calls finish() before super.onStart(), so the parent step still runs while leaving.
            this.getActivity().finish();
        }
        super.onStart();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.pushLayout = (RelativeLayout) view.findViewById(R.id.bs_lay_push_notification);
        this.pushCheckBox = (CheckBox) view.findViewById(R.id.bs_cb_push_notification);
        // The second argument is passed as false, so the checkbox starts unchecked when no status
        // is stored.
        this.pushCheckBox.setChecked(FcmRegistrar.getNotificationStatus(this.getActivity(), false));
        // Only the row gets the listener, so every toggle goes through onClick below.
        this.pushLayout.setOnClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_notification_setting, container, false);
    }


    @Override
    public void populateItems(List items) {
        // Adds the screen's title text item to the toolbar items.
        items.add(new TextItem(R.string.push_notification_setting_text));
    }


    @Override
    public void onClick(View v) {
        // The new state comes from the checkbox, so the checkbox must match the stored status for
        // the toggle to be right.
        boolean newState = !this.pushCheckBox.isChecked();
        // The status is stored before register or unregister runs, and the checkbox is updated
        // last.
        FcmRegistrar.setNotificationStatus(this.getActivity(), newState);
        if (newState) {
            FcmRegistrar.register(this.getActivity());
        } else {
            FcmRegistrar.unregister(this.getActivity());
        }
        this.pushCheckBox.setChecked(newState);
    }
}
