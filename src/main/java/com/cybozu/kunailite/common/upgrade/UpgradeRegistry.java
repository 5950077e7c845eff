/*
 * Maps integer keys to this package's settings upgrade steps, and the static initializer fills it
 * once with one shared instance per key. Eleven keys between 8 and 48 are registered with gaps, so
 * an unlisted key such as 9 yields null. HashMap keeps no order, and lookups match exact keys
 * only.
 */
package com.cybozu.kunailite.common.upgrade;

import java.util.HashMap;

public final class UpgradeRegistry
{

    // Returns the settings upgrade step registered for the given version, or null.
    public static UpgradeStep getStep(int i)
    {
        return (UpgradeStep)steps.get(Integer.valueOf(i));
    }

    private static final HashMap steps;

    static 
    {
        steps = new HashMap();
        steps.put(Integer.valueOf(8), new PfxFilePathStep());
        steps.put(Integer.valueOf(10), new CertificateFileStep());
        steps.put(Integer.valueOf(11), new LegacySettingsStep());
        steps.put(Integer.valueOf(13), new ConnectionTypeStep());
        steps.put(Integer.valueOf(19), new BeanRefreshStep19());
        steps.put(Integer.valueOf(20), new SelfAuthFlagStep());
        steps.put(Integer.valueOf(21), new BeanRefreshStep21());
        steps.put(Integer.valueOf(23), new BeanResetStep());
        steps.put(Integer.valueOf(32), new BeanRefreshStep32());
        steps.put(Integer.valueOf(46), new VersionFlagStep());
        steps.put(Integer.valueOf(48), new MdmInfoMigrationStep());
    }
}
