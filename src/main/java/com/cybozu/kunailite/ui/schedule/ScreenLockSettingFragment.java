/*
 * Shows the screen lock setting with a check box preset from LaunchHelper. Clicks anywhere on the
 * row go to ScreenLockToggleListener, together with the check box. When populateItems is called,
 * it adds the screen lock title as a text item.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class ScreenLockSettingFragment extends OverflowMenuBase {

    public ScreenLockSettingFragment() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This view is the layout inflated in onCreateView, so both ids must exist in
        // base_screen_lock_setting.
        View lay = view.findViewById(R.id.bs_lay_screen_lock);
        CheckBox cb = (CheckBox) view.findViewById(R.id.bs_cb_screen_lock);
        cb.setChecked(LaunchHelper.isScreenLockEnabled(this.getActivity()));
        ScreenLockToggleListener listener = new ScreenLockToggleListener(this, cb);
        lay.setOnClickListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_screen_lock_setting, container, false);
    }

    @Override
    public void populateItems(List items) {
        String title = this.getString(R.string.screen_lock_settings);
        items.add(new TextItem(title));
    }
}
