/*
 * Derives connection_new_type from the stored connectionMode int and directUrl, and hands the
 * result to h.b under kunai_login_info. If connectionMode is absent (-1), nothing is passed. Mode
 * 0 gives 4 when the lowercased URL contains a pattern match, and 1 otherwise. Mode 1 gives 2,
 * mode 2 gives 3, and any other value gives 1.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

import androidx.core.app.h;

import java.util.Locale;
import java.util.regex.Pattern;

final class ConnectionTypeStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        int i = context.getSharedPreferences("kunai_login_info", 0).getInt("connectionMode", -1);
        String s = h.a("kunai_login_info", "directUrl", "", context);
        if(i != -1)
            if(i == 0)
            {
                if(Pattern.compile(".*\\.cybozu\\.com/").matcher(s.toLowerCase(Locale.getDefault())).find())
                    h.b("kunai_login_info", "connection_new_type", 4, context);
                else
                    h.b("kunai_login_info", "connection_new_type", 1, context);
            } else
            if(i == 1)
                h.b("kunai_login_info", "connection_new_type", 2, context);
            else
            if(i == 2)
                h.b("kunai_login_info", "connection_new_type", 3, context);
            else
                h.b("kunai_login_info", "connection_new_type", 1, context);
    }

    ConnectionTypeStep()
    {
    }
}
