/*
 * Opens a settings screen for the ModuleInfo stored in the clicked view's tag. A group 1 module
 * starts its own activity class and receives only its key under "apps_module_id". Any other group
 * starts MobileViewSettingActivity and receives the whole ModuleInfo under "apps_bean".
 */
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
        // The tag must be a ModuleInfo, or the cast throws ClassCastException; a null tag fails
        // when getGroup is called.
        ModuleInfo account = (ModuleInfo) view.getTag();
        if (account.getGroup() == 1) {
            Intent intent = new Intent(this.owner.getActivity(), account.getActivityClass());
            intent.putExtra("apps_module_id", account.getKey());
            this.owner.startActivity(intent);
            return;
        }
        Intent intent2 = new Intent(this.owner.getActivity(), MobileViewSettingActivity.class);
        intent2.putExtra("apps_bean", account);
        this.owner.startActivity(intent2);
    }
}
