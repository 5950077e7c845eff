/*
 * Settings screen for one app module: whether it is switched on and how often it syncs. onCreate
 * takes the module key and title from the "apps_bean" argument, onViewCreated wires the rows to
 * onClick, onActivityCreated loads the on/off state from ModuleMenuStore, and onResume turns the
 * stored sync period into a position in the sync_period arrays. The state is held in fields while
 * the screen is shown. It is written back only in onPause, which stores the period value in the
 * kunai_system_setting preferences under the module key and saves the on/off flag to
 * ModuleMenuStore.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class AppSettingFragment extends OverflowMenuBase implements View.OnClickListener {
    TextView periodText;
    private LinearLayout periodLayout;
    private LinearLayout enabledLayout;
    private CheckBox enabledCheckBox;
    private LinearLayout settingLayout;

    private String appName;
    private String appKey;
    private int currentPeriod;
    private boolean enabled;
    private String[] periodValues;
    String[] periodLabels;
    /**
     * Position in periodLabels and periodValues, shared by onResume, the choice dialog and
     * onPause; it is package-visible, unlike most of the fields.
     */
    int selectedIndex;

    /**
     * Keeps the checkbox in step with enabled and shows the settings block only while the module
     * is on; it needs the views found in onViewCreated.
     */
    private void updateEnabledState() {
        enabledCheckBox.setChecked(enabled);
        if (enabled) {
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            settingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getActivity();
        String key = appKey;
        int periodIndex = selectedIndex;
        // selectedIndex must be a valid index into periodValues. onResume clamps it to 0, and parseInt
        // throws if an entry is not numeric.
        String periodValueStr = periodValues[periodIndex];
        int periodValue = Integer.parseInt(periodValueStr);
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the value is stored before the
        // screen goes away.
        context.getSharedPreferences("kunai_system_setting", 0)
                .edit().putInt(key, periodValue).commit();
        ModuleMenuStore store = new ModuleMenuStore(getActivity());
        try {
            // The flag comes from the checkbox, which updateEnabledState keeps equal to enabled; a
            // store failure is only logged and the screen still closes.
            store.saveItem(enabledCheckBox.isChecked() ? 1 : 0, appKey);
        } catch (KunaiException e) {
            Logger.warning(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a value saved by onPause is picked up when the screen
        // returns.
        currentPeriod = KunaiCommonUtil.getSyncPeriod(getActivity(), appKey);
        periodLabels = getResources().getStringArray(R.array.sync_period);
        periodValues = getResources().getStringArray(R.array.sync_period_value);
        int period = currentPeriod;
        String[] values = periodValues;
        int index = 0;
        // Linear search for the stored period among the numeric values. Example: with values
        // {"0","30","60"} and a period of 60 the loop stops at 2; with 45 it runs to 3, and the
        // check below falls back to 0, the first label.
        while (index < values.length && Integer.parseInt(values[index]) != period) {
            index++;
        }
        if (index >= values.length) {
            index = 0;
        }
        selectedIndex = index;
        periodText.setText(periodLabels[index]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The whole row and its text both open the same single-choice dialog, with selectedIndex
        // preselected; the pick goes to SyncPeriodClickListener, which receives this fragment.
        if (id == R.id.bs_lay_notification_sync_period || id == R.id.notification_sync_period) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.common_dialog_items)
                    .setTitle(R.string.bs_sync_period)
                    .setSingleChoiceItems(R.array.sync_period, selectedIndex, new SyncPeriodClickListener(this))
                    .create().show();
        } else if (id == R.id.bs_lay_setting_on || id == R.id.is_app_on) {
            // Only the in-memory flag changes here; it reaches ModuleMenuStore in onPause.
            enabled = !enabled;
            updateEnabledState();
            if (enabled) {
                Toast.makeText(getActivity(), getString(R.string.app_setting_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, appKey and appName stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ModuleInfo info = (ModuleInfo) bundle.getSerializable("apps_bean");
            appKey = info.getKey();
            String action = ModuleInfo.stripPrefix(appKey);
            int hash = action.hashCode();
            boolean matched = hash == 613587885
                    ? action.equals("multireport")
                    : hash == 1611558160 && action.equals("customapp");
            appName = info.getTitle(getActivity());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        periodLayout = (LinearLayout) view.findViewById(R.id.bs_lay_notification_sync_period);
        periodText = (TextView) view.findViewById(R.id.notification_sync_period);
        enabledCheckBox = (CheckBox) view.findViewById(R.id.is_app_on);
        settingLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting);
        enabledLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_on);
        periodLayout.setOnClickListener(this);
        periodText.setOnClickListener(this);
        enabledLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so updateEnabledState can reach the views. If hasItem throws,
        // enabled keeps its previous value, which is false on first creation.
        ModuleMenuStore store = new ModuleMenuStore(getActivity());
        try {
            enabled = store.hasItem(appKey);
        } catch (KunaiException e) {
            Logger.warning(e);
        }
        updateEnabledState();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_bs_mobile_view_setting, container, false);
    }

    @Override
    public void populateItems(List items) {
        // A single toolbar entry showing the module title read in onCreate.
        items.add(new TextItem(appName));
    }
}
