/*
 * Sets agreed to false on the context's AppInfo instance and then calls save, the same two calls
 * as the steps under 19 and 21.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import com.cybozu.kunailite.common.bean.AppInfo;

final class BeanRefreshStep32
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        AppInfo appinfo = AppInfo.getInstance(context);
        appinfo.setAgreed(false);
        appinfo.save(context);
    }

    BeanRefreshStep32()
    {
    }
}
