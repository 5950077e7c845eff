/*
 * Settings page with one switch for automatic inline image download. The checkbox starts from the
 * value h.a returns for the "auto_download" key of kunai_system_setting, with false as the
 * fallback argument. Tapping the row hands the box to AutoDownloadClickListener.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class DownloadSettingFragment extends OverflowMenuBase {

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_bs_download_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final View inline = view.findViewById(R.id.bs_lay_inline);
        final CheckBox showImage = (CheckBox) view.findViewById(R.id.bs_cb_inline);

        boolean isShow = h.a("kunai_system_setting", "auto_download", false, getActivity());

        showImage.setChecked(isShow);
        inline.setOnClickListener(new AutoDownloadClickListener(this, showImage));
    }

    @Override
    public void populateItems(List items) {
        // Toolbar title for this page.
        items.add(new TextItem(R.string.inline_image));
    }
}
