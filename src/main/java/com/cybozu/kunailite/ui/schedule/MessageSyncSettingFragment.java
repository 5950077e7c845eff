/*
 * Settings screen for the module named by the "apps_module_id" argument. It has an on/off switch
 * stored in ModuleMenuStore, a sync period picked from two matching resource arrays, and a link to
 * MessageFollowSignActivity. onActivityCreated reads the switch and, if it is on, counts pending
 * MESSAGE jobs; while that count is above zero, the switch cannot be turned off. onResume loads
 * the user settings and maps the stored period to a list index, and onPause writes the period and
 * the switch back, so it relies on the state onResume set up.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.MessageFollowSignActivity;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class MessageSyncSettingFragment extends OverflowMenuBase implements View.OnClickListener {
    private CheckBox enableCheck;
    private boolean enabled;
    /**
     * True when opened from a list; it changes where Back leads when the module ends up disabled.
     */
    private boolean fromList;
    private LinearLayout onSwitchLayout;
    private LinearLayout settingDetail;
    private LinearLayout signLayout;
    private LinearLayout syncPeriodLayout;
    private String appsModuleId;
    private TextView signText = null;
    TextView syncPeriodText = null;
    /**
     * periodLabels and periodValues are matching arrays: label i describes value i.
     */
    private String[] periodValues = null;
    String[] periodLabels = null;
    private ScheduleItem account = null;
    int selectedPeriodIndex = 0;
    /**
     * Counted only when the module is on at start, and never counted again on this screen;
     * otherwise it stays 0.
     */
    private int pendingCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, appsModuleId stays null and fromList stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.appsModuleId = bundle.getString("apps_module_id");
            this.fromList = bundle.getBoolean("is_from_list", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        this.syncPeriodLayout = (LinearLayout) rootView.findViewById(R.id.bs_lay_setting_message_sync_period);
        this.syncPeriodText = (TextView) rootView.findViewById(R.id.bs_message_sync_period);
        this.signLayout = (LinearLayout) rootView.findViewById(R.id.bs_lay_setting_sign);
        this.signText = (TextView) rootView.findViewById(R.id.bs_tv_setting_sign);
        this.enableCheck = (CheckBox) rootView.findViewById(R.id.is_app_on);
        this.settingDetail = (LinearLayout) rootView.findViewById(R.id.bs_lay_setting);
        this.onSwitchLayout = (LinearLayout) rootView.findViewById(R.id.bs_lay_setting_on);
        this.syncPeriodLayout.setOnClickListener(this);
        this.syncPeriodText.setOnClickListener(this);
        this.signLayout.setOnClickListener(this);
        this.onSwitchLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ModuleMenuStore menuStore = new ModuleMenuStore(getActivity());
        try {
            // If hasItem throws, enabled stays false. If countJobs throws, enabled stays true and
            // pendingCount stays 0, so turning the switch off is allowed.
            this.enabled = menuStore.hasItem(this.appsModuleId);
            if (this.enabled) {
                this.pendingCount = new JobRepository(getActivity()).countJobs(AppType.MESSAGE);
            }
        } catch (KunaiException e) {
            Logger.warning(e);
        }
        // onViewCreated runs before this, so the switch views already exist.
        updateSwitchView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void populateItems(List items) {
        // Appends only the title to the menu list it is given.
        items.add(new TextItem(R.string.bs_message_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_bs_message_setting, container, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bs_lay_setting_message_sync_period || v.getId() == R.id.bs_message_sync_period) {
            // The dialog opens with the current selectedPeriodIndex already checked, and
            // ChoiceDialogListener handles the choice.
            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items).setTitle(R.string.bs_sync_period).setSingleChoiceItems(R.array.sync_period, this.selectedPeriodIndex, new ChoiceDialogListener(this)).create().show();
        } else if (v.getId() == R.id.bs_lay_setting_sign || v.getId() == R.id.bs_tv_setting_sign) {
            startActivity(new Intent(getActivity(), MessageFollowSignActivity.class));
        } else if (v.getId() == R.id.bs_lay_setting_on || v.getId() == R.id.is_app_on) {
            // The app cannot be turned off while messages are still pending.
            if (!this.enabled || this.pendingCount == 0) {
                this.enabled = !this.enabled;
                updateSwitchView();
                // Only turning the module on shows the toast.
                if (this.enabled) {
                    Toast.makeText(getActivity(), getString(R.string.app_setting_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            KunaiCommonUtil.showConfirmDialog(getActivity(), getString(R.string.pending_check_msg), getString(R.string.pending_check_title), null);
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        // Every path finishes the activity and returns true. When the screen was opened from a
        // list and the module ended disabled, the main activity is opened first.
        if (!this.fromList || this.enabled) {
            getActivity().finish();
            return true;
        }
        LaunchHelper.openMainActivity((Context) getActivity());
        getActivity().finish();
        return true;
    }

    /**
     * Keeps the checkbox and the detail panel in step with the enabled field.
     */
    private void updateSwitchView() {
        this.enableCheck.setChecked(this.enabled);
        if (this.enabled) {
            this.settingDetail.setVisibility(View.VISIBLE);
        } else {
            this.settingDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // User settings are read again on every resume; onPause needs this account object.
        this.account = KunaiCommonUtil.loadUserSettings(getActivity());
        this.signText.setText(this.account.getDetail());
        this.periodLabels = getResources().getStringArray(R.array.sync_period);
        this.periodValues = getResources().getStringArray(R.array.sync_period_value);
        // Linear search for the stored minutes among the integer values. For example, with values
        // {"15","30","60"}, a stored 30 gives index 1, and a value not in the array falls back to
        // index 0.
        int period = this.account.getStartMinute();
        int i8 = 0;
        while (i8 < this.periodValues.length && Integer.parseInt(this.periodValues[i8]) != period) {
            i8++;
        }
        if (i8 >= this.periodValues.length) {
            i8 = 0;
        }
        this.selectedPeriodIndex = i8;
        this.syncPeriodText.setText(this.periodLabels[i8]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the value at selectedPeriodIndex, so periodValues and account must already be set
        // by onResume.
        this.account.setStartMinute(Integer.parseInt(this.periodValues[this.selectedPeriodIndex]));
        KunaiCommonUtil.saveSystemSettings(getActivity(), this.account);
        ModuleMenuStore menuStore = new ModuleMenuStore(getActivity());
        try {
            // The switch is stored as 1 or 0 from the checkbox's checked state.
            menuStore.saveItem(this.enableCheck.isChecked() ? 1 : 0, this.appsModuleId);
        } catch (KunaiException e) {
            Logger.warning(e);
        }
    }
}
