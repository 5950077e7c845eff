/*
 * Sets both showGuide and agreed to false on the context's AppInfo instance, then calls save once
 * so that single save carries both changes.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import com.cybozu.kunailite.common.bean.AppInfo;

final class BeanResetStep
    implements UpgradeStep
{

    @Override
    public void upgrade(Context context)
    {
        AppInfo appinfo = AppInfo.getInstance(context);
        appinfo.setShowGuide(false);
        appinfo.setAgreed(false);
        appinfo.save(context);
    }

    BeanResetStep()
    {
    }
}
