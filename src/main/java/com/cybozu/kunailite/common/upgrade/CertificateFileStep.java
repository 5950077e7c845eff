/*
 * Acts only when h.e holds for kunai_browser's certificate_file_value but not for its
 * certificate_password_value. It then passes login info's PROFILE_PFX_FILE to h.d as
 * certificate_file_value. Absent keys read as "".
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import androidx.core.app.h;

final class CertificateFileStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        String s = context.getSharedPreferences("kunai_browser", 0).getString("certificate_file_value", "");
        String s1 = context.getSharedPreferences("kunai_browser", 0).getString("certificate_password_value", "");
        if(h.e(s) && !h.e(s1))
            h.d("kunai_browser", "certificate_file_value", context.getSharedPreferences("kunai_login_info", 0).getString("PROFILE_PFX_FILE", ""), context);
    }

    CertificateFileStep()
    {
    }
}
