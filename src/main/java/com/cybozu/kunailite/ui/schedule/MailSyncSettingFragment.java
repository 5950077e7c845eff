/*
 * Mail settings screen covering the sync period, the change-confirmation display, the mail
 * signature and an on/off switch for the apps module named in the arguments. onCreate reads the
 * arguments, onViewCreated binds the views and click handlers, and onActivityCreated reads the
 * module switch and, when it is on, the pending mail job count. Values are reloaded from the user
 * settings on every resume and written back, together with the module switch, on every pause.
 * Between those points, edits made through dialogs and toggles live only in fields.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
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
import com.cybozu.kunailite.base.MailSignActivity;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class MailSyncSettingFragment extends OverflowMenuBase  implements View.OnClickListener
{
    
    /**
     * 邮件的任务数
     */
    private int accountStatus;
    
    /**
     * 设置值
     */
    private ScheduleItem settingBean;
    
    /**
     * apps modual id
     */
    private String appsModuleId;
    
    /**
     * 同步周期布局
     */
    private LinearLayout syncPeriodLayout;
    
    /**
     * 同步周期文字
     */
    TextView syncPeriodText;
    
    /**
     * 确认显示
     */
    private LinearLayout displayLayout;
    
    /**
     * 确认显示标志
     */
    private boolean confirmDisplay;
    
    /**
     * 确认显示复选框
     */
    private CheckBox confirmDisplayBox;
    
    /**
     * 邮件签名布局
     */
    private LinearLayout signLayout;
    
    /**
     * 邮件签名文字
     */
    private TextView signText;
    
    /**
     * 是否点击列表
     */
    private boolean isFromList;
    
    /**
     * app同步设置选择标志
     */
    private boolean appOn;
    
    /**
     * 应用程序同步选择复选框
     */
    private CheckBox appOnBox;
    
    /**
     * 设定布局
     */
    private LinearLayout settingLayout;
    
    /**
     * app同步选择布局
     */
    private LinearLayout appOnLayout;
    
    /**
     * 同步周期索引
     */
    int syncPeriodIndex;
    
    /**
     * 同步周期标签数组
     */
    String[] syncPeriodLabels;
    
    /**
     * 同步周期数组
     */
    private String[] syncPeriodValues;
    
    /**
     * Empty public constructor; the module id and the list flag arrive through the arguments read
     * in onCreate.
     */
    public MailSyncSettingFragment(){}
    
    /**
     * 根据app同步设置刷新开关及设定布局
     * 
     */
    private void dismissPopup()
    {
        // 应用程序开关
        appOnBox.setChecked(appOn);
        // The box is set from appOn, not read from it, so appOn is the value the rest of the
        // screen relies on.
        if(appOn)
        {
            settingLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            settingLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        ModuleMenuStore moduleStore = new ModuleMenuStore(getActivity());
        try
        {
            // If the store or the repository throws, the warning is logged and the fields keep
            // their earlier values (false and 0 on first creation). With a count of 0, turning the
            // switch off is not blocked.
            appOn = moduleStore.hasItem(appsModuleId);
            // 查询邮件的任务数
            if(appOn)
            {
                JobRepository jobRepository = new JobRepository(getActivity());
                // The count is taken only when the switch is on, because onClick checks it only
                // when appOn is true.
                accountStatus = jobRepository.countJobs(AppType.MAIL);
            }
        }
        catch(KunaiException e)
        {
            Logger.warning(e);
        }
        // dismissPopup uses the views bound in onViewCreated, which runs before onActivityCreated.
        dismissPopup();
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        loadSettings();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving on pause keeps the edits also when the user leaves for the signature screen or
        // another activity.
        saveSettings();
    }

    /**
     * <p>设置页被关闭时，保存用户正在编辑的数据</p>
     */
    public void saveSettings()
    {
        // 保存同步周期值
        settingBean.setRepeatType(Integer.parseInt(syncPeriodValues[syncPeriodIndex]));
        // 保存是否确认显示变更
        settingBean.setDeleted(confirmDisplay);
        // 保存邮件签名信息
        settingBean.setNote(signText.getText().toString());
        // 保存系统设定信息
        KunaiCommonUtil.saveSystemSettings(getActivity(), settingBean);
        // The module switch is stored from the check box, as 1 for on and 0 for off, under the
        // apps module id.
        ModuleMenuStore moduleStore = new ModuleMenuStore(getActivity());
        try
        {
            moduleStore.saveItem(appOnBox.isChecked() ? 1 : 0, appsModuleId);
        }
        catch(KunaiException e)
        {
            Logger.warning(e);
        }  
    }
    
    /**
     * <p>显示设置页的数据</p>
     */
    public void loadSettings()
    {
        settingBean = KunaiCommonUtil.loadUserSettings(getActivity());
        syncPeriodLabels = getResources().getStringArray(R.array.sync_period);
        syncPeriodValues = getResources().getStringArray(R.array.sync_period_value);
        // 显示同步周期的值
        int repeatType = settingBean.getRepeatType();
        // The index falls back to 0 when no value matches. For example, values 15, 30 and 60 with
        // a saved repeat type of 45 select the first label.
        int index = 0;
        for (int i = 0; i < syncPeriodValues.length; i++){
            // Every entry must parse as an int, or parseInt throws here and again in saveSettings.
            int value = Integer.parseInt(syncPeriodValues[i]);
            if(value == repeatType){
                index = i;
                break;
            }
        }
        syncPeriodIndex = index;
        // Labels and values are indexed in parallel, so both arrays need the same order and
        // length.
        syncPeriodText.setText(syncPeriodLabels[syncPeriodIndex]);
        
        // 显示是否确认显示变更
        confirmDisplay = settingBean.isDeleted();
        if(confirmDisplay)
        {
            confirmDisplayBox.setChecked(confirmDisplay);
        }
        // 显示邮件签名信息
        signText.setText(settingBean.getNote());
    }

    /**
     * <p>返回时关闭画面，必要时打开主画面</p>
     */
    @Override
    public boolean allowsBackNavigation()
    {
        // The main screen opens first only when the screen was reached from the list and the
        // switch is off. The activity is finished in every case and true is always returned.
        if (isFromList&& !appOn)
        {
            LaunchHelper.openMainActivity(getActivity());
        }
        getActivity().finish();
        return true;
    }
    
    @Override
    public void onClick(View v)
    {
        // 同步周期 
        if(v.getId() == R.id.bs_lay_setting_mail_sync_period ||
            v.getId() == R.id.bs_mail_sync_period)
        {
            // The dialog starts on the current index and passes clicks to ChoiceClickListener,
            // which receives this fragment. syncPeriodIndex, syncPeriodText and syncPeriodLabels
            // are package-visible, so that listener can reach them.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.common_dialog_items)
            .setTitle(R.string.bs_sync_period)
            .setSingleChoiceItems(R.array.sync_period, syncPeriodIndex, new ChoiceClickListener(this))
            .create();
            dialog.show();
        }
        // 显示
        else if(v.getId() == R.id.bs_lay_setting_display || 
            v.getId() == R.id.is_confirm_display)
        {
            // Only the field and the box change here; the setting is written by saveSettings on
            // pause.
            confirmDisplay = !confirmDisplay;
            confirmDisplayBox.setChecked(confirmDisplay);
        }
        // 邮件签名
        else if(v.getId() == R.id.bs_lay_mail_sign)
        {
            // The signature is edited in another activity, and onResume reloads it from the user
            // settings when this screen returns.
            startActivity(new Intent(getActivity(), MailSignActivity.class));
        }
        // 应用程序设置开关
        else if(v.getId() == R.id.bs_lay_setting_on || 
            v.getId() == R.id.is_app_on)
        {
            // 错误提示语
            if(appOn && accountStatus != 0){
                // With the switch on and pending mail jobs, turning it off is refused with a
                // dialog. For example, appOn true with accountStatus 3 stops here, while appOn
                // false always toggles.
                KunaiCommonUtil.showConfirmDialog(getActivity(), getString(R.string.pending_check_msg), 
                        getString(R.string.pending_check_title), null);
                return;
            }
            // 切换开关
            appOn = !appOn;
            // Refreshes the box and the settings group from the new appOn.
            dismissPopup();
            if(appOn)
                Toast.makeText(getActivity(), getString(R.string.app_setting_toast), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, appsModuleId stays null and isFromList stays false.
            appsModuleId = args.getString("apps_module_id");
            isFromList = args.getBoolean("is_from_list", false);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        syncPeriodLayout = (LinearLayout)rootView.findViewById(R.id.bs_lay_setting_mail_sync_period);
        syncPeriodText = (TextView)rootView.findViewById(R.id.bs_mail_sync_period);
        displayLayout = (LinearLayout)rootView.findViewById(R.id.bs_lay_setting_display);
        confirmDisplayBox = (CheckBox)rootView.findViewById(R.id.is_confirm_display);
        signLayout = (LinearLayout)rootView.findViewById(R.id.bs_lay_mail_sign);
        signText = (TextView)rootView.findViewById(R.id.bs_mail_sign);
        appOnBox = (CheckBox)rootView.findViewById(R.id.is_app_on);
        settingLayout = (LinearLayout)rootView.findViewById(R.id.bs_lay_setting);
        appOnLayout = (LinearLayout)rootView.findViewById(R.id.bs_lay_setting_on);
        
        // Handlers are set on the rows and the period text only; onClick also matches the box ids.
        syncPeriodLayout.setOnClickListener(this);
        syncPeriodText.setOnClickListener(this);
        displayLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        appOnLayout.setOnClickListener(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.base_bs_mail_setting, container, false);
    }
    
    @Override
    public void populateItems(List list)
    {
        list.add(new TextItem(R.string.bs_mail_settings));
    }
}
