package com.cybozu.kunailite.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Browser settings page of the old in-app browser; only its factory is called.
 */
public class BrowserSettingFragment extends Fragment {

    public static BrowserSettingFragment newInstance() {
        return new BrowserSettingFragment();
    }
}
