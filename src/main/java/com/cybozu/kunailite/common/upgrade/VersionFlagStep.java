/*
 * Stores version_to_3014 as true in version_up with a synchronous commit. When h.a returns 2 for
 * connectionMode, it passes upgrade_need_reset_mdm true to h.b. Finally it sets agreed to false on
 * AppInfo and saves it.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.constant.ConnectionType;

final class VersionFlagStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        context.getSharedPreferences("version_up", 0).edit().putBoolean("version_to_3014", true).commit();
        int mode = h.a("connectionMode", 0, context);
        ConnectionType connectionType = ConnectionType.KUNAI;
        if(mode == 2)
            h.b("kunai_system_setting", "upgrade_need_reset_mdm", true, context);
        AppInfo appinfo = AppInfo.getInstance(context);
        appinfo.setAgreed(false);
        appinfo.save(context);
    }

    VersionFlagStep()
    {
    }
}
