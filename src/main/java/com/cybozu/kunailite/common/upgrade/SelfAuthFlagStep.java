/*
 * Passes isSelfAuth 1 to h.b only when connection_new_type is stored and is not 1. Values 2 to 4,
 * which ConnectionTypeStep produces, qualify.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import androidx.core.app.h;

final class SelfAuthFlagStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        int i = context.getSharedPreferences("kunai_login_info", 0).getInt("connection_new_type", -1);
        if(i != 1 && i != -1)
            h.b("kunai_login_info", "isSelfAuth", 1, context);
    }

    SelfAuthFlagStep()
    {
    }
}
