/*
 * Hands the kunai_mdm values of kunai_imei and kunai_phone to KunaiCommonUtil.saveImei and
 * savePhone. Each key is checked with contains first, so a missing key is skipped rather than
 * passed on as h.a's "" default.
 */
package com.cybozu.kunailite.common.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.h;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

final class MdmInfoMigrationStep
    implements UpgradeStep
{
    @Override
    public void upgrade(Context context)
    {
        SharedPreferences sharedpreferences = context.getSharedPreferences("kunai_mdm", 0);
        if(sharedpreferences.contains("kunai_imei"))
            KunaiCommonUtil.saveImei(context, h.a("kunai_mdm", "kunai_imei", "", context));
        if(sharedpreferences.contains("kunai_phone"))
            KunaiCommonUtil.savePhone(context, h.a("kunai_mdm", "kunai_phone", "", context));
    }

    MdmInfoMigrationStep()
    {
    }
}
