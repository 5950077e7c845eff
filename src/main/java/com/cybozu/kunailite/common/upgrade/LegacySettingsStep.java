/*
 * Hands the legacy setting preferences to h.d and h.b under kunai_login_info key names, but only
 * when h.e is false for the old url. It then rewrites stored string settings with
 * CryptoUtil.encrypt results. The browser, wsdl-temp and login-info passes run on every call. Each
 * file's changes go through one editor and one commit.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.h;

import com.cybozu.kunailite.crypto.CryptoUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.Iterator;

final class LegacySettingsStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        String s = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getString("url", "");
        // Absent keys are read as "" or 0, and those defaults are passed on as values.
        if(!h.e(s))
        {
            String s1 = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getString("password", "");
            String s2 = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getString("loginName", "");
            int i = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getInt("isBasicAuth", 0);
            int j = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getInt("isSelfAuth", 0);
            String s3 = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getString("authUser", "");
            String s4 = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getString("authPassword", "");
            int k = context.getSharedPreferences("com.cybozu.kunailite.setting", 0).getInt("connectionMethod", 0);
            // The old url is passed as both directUrl and remoteUrl, and the old connectionMethod
            // goes under the connectionMode key.
            h.d("kunai_login_info", "directUrl", s, context);
            h.d("kunai_login_info", "remoteUrl", s, context);
            h.d("kunai_login_info", "login_name", s2, context);
            h.d("kunai_login_info", "password", s1, context);
            h.b("kunai_login_info", "isBasicAuth", i, context);
            h.b("kunai_login_info", "isSelfAuth", j, context);
            h.d("kunai_login_info", "authUser", s3, context);
            h.d("kunai_login_info", "authPassword", s4, context);
            h.b("kunai_login_info", "connectionMode", k, context);
            // Comes after every old value has been read into locals.
            h.a("com.cybozu.kunailite.setting", context);
        }
        SharedPreferences sharedpreferences = context.getSharedPreferences("kunai_browser", 0);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        // A missing key goes to encrypt as "", so all three keys get written. Nothing marks a
        // value as already processed, so a second run passes the stored results through encrypt
        // again.
        editor.putString("certificate_file_value", CryptoUtil.encrypt(context, sharedpreferences.getString("certificate_file_value", "")));
        editor.putString("certificate_password_value", CryptoUtil.encrypt(context, sharedpreferences.getString("certificate_password_value", "")));
        editor.putString("url_value", CryptoUtil.encrypt(context, sharedpreferences.getString("url_value", "")));
        editor.commit();
        h.a(context.getSharedPreferences("kunai_login_info_wsdl_temp", 0).getAll(), "kunai_login_info_wsdl_temp", context);
        String as[] = new String[2];
        as[0] = "kunai_login_info_temp";
        as[1] = "kunai_login_info";
        int l=0;
        for(; l<2; l++)
        {
            String s5 = as[l];
            SharedPreferences sharedpreferences1 = context.getSharedPreferences(s5, 0);
            android.content.SharedPreferences.Editor editor1 = sharedpreferences1.edit();
            // getAll is read once when the loop starts, and puts go to editor1, so the loop sees
            // each value as it stood before this pass.
            for(Iterator iterator = sharedpreferences1.getAll().entrySet().iterator(); iterator.hasNext();)
            {
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                String s6 = (String)entry.getKey();
                // Only String values are rewritten, and the four named keys are skipped in any
                // letter case. Values of other types are left as stored.
                if((entry.getValue() instanceof String) && !s6.equalsIgnoreCase("securityFlag") && !s6.equalsIgnoreCase("securityPeriod") && !s6.equalsIgnoreCase("userId") && !s6.equalsIgnoreCase("apiversion"))
                    editor1.putString(s6, CryptoUtil.encrypt(context, (String)entry.getValue()));
            }

            editor1.commit();
        }

        if(LaunchHelper.isApiAtLeast130(context))
            h.d("kunai_system_setting", "apiversion", "", context);
    }

    LegacySettingsStep()
    {
    }
}
