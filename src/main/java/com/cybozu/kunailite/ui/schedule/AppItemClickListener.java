package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.base.MobileViewSettingActivity;
import com.cybozu.kunailite.base.model.ModuleInfo;

class AppItemClickListener implements View.OnClickListener {
    final SystemSettingFragment owner;

    AppItemClickListener(SystemSettingFragment systemSettingFragment) {
        this.owner = systemSettingFragment;
    }

    @Override
    public void onClick(View view) {
        // Group 1 modules open their own settings activity with the module key as
        // "apps_module_id". All others open the mobile view settings with the whole module.
        ModuleInfo account = (ModuleInfo) view.getTag();
        if (account.getGroup() == 1) {
            SystemSettingFragment systemSettingFragment = this.owner;
            Intent intent = new Intent(systemSettingFragment.getActivity(), account.getActivityClass());
            intent.putExtra("apps_module_id", account.getKey());
            systemSettingFragment.startActivity(intent);
            return;
        }
        SystemSettingFragment systemSettingFragment2 = this.owner;
        Intent intent2 = new Intent(systemSettingFragment2.getActivity(), MobileViewSettingActivity.class);
        intent2.putExtra("apps_bean", account);
        systemSettingFragment2.startActivity(intent2);
    }
}
