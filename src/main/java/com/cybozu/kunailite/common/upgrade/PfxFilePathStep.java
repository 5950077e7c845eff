/*
 * Passes the stored PROFILE_PFX_FILE to h.d as PROFILE_PFX_FILE_PATH_DISPLAY, even when it is
 * empty. Unless h.e holds for it, PROFILE_PFX_FILE is then replaced with h.c's result. Any
 * Throwable is logged as a warning and not rethrown.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.log.Logger;

final class PfxFilePathStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        try
        {
            String s = context.getSharedPreferences("kunai_login_info", 0).getString("PROFILE_PFX_FILE", "");
            h.d("kunai_login_info", "PROFILE_PFX_FILE_PATH_DISPLAY", s, context);
            if(!h.e(s))
                h.d("kunai_login_info", "PROFILE_PFX_FILE", h.c(context, s), context);
        }
        catch(Throwable throwable)
        {
            Logger.warning(throwable);
        }
    }

    PfxFilePathStep()
    {
    }
}
