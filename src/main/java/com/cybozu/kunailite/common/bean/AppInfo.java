/*
 * Holds app-wide settings kept in the "app_info" preferences: agreement, the guide flag, the last
 * version code seen and a random id hash made once per install. getInstance builds one cached
 * instance from the first context it gets; later changes stay in memory until save or
 * revokeAgreement writes them. checkVersionUpgrade compares the stored version code with the
 * installed one, runs each registered UpgradeStep in between, then stores the new code.
 */
package com.cybozu.kunailite.common.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.upgrade.UpgradeRegistry;
import com.cybozu.kunailite.common.upgrade.UpgradeStep;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class AppInfo {

    /**
     * Built once and kept for the life of the process; later getInstance calls ignore their
     * context.
     */
    private static AppInfo instance;
    private int versionCode;
    private boolean agreed;
    private boolean showGuide;
    private String versionName;
    private String infoHash;

    private AppInfo(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // -1 marks that no version was ever saved; checkVersionUpgrade treats it as already
        // current.
        versionCode = sharedPreferences.getInt("VESION_CODE", -1);
        agreed = sharedPreferences.getBoolean("IS_AGREE", false);
        showGuide = sharedPreferences.getBoolean("IS_SHOW_GUIDE", true);
        // Read from the package each time, not from the stored VESION_NAME key.
        versionName = loadVersionName(context);
        // Made only on a run with no stored value: the MD5 of the current time and a random long,
        // as lower-case hex, committed at once so later runs read the same value.
        if (!sharedPreferences.contains("info")) {

            StringBuilder stringBuilder = new StringBuilder();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update((String.valueOf(System.currentTimeMillis())
                        + String.valueOf(new Random().nextLong())).getBytes());

                byte[] bArr = messageDigest.digest();

                for (byte b : bArr) {
                    // b & 255 turns the signed byte into 0..255 and the loop pads it to two
                    // digits, e.g. byte -1 gives "ff" and 10 gives "0a"; the 16 digest bytes make
                    // 32 characters.
                    String hex = Integer.toHexString(b & 255);
                    while (hex.length() < 2) {
                        hex = "0" + hex;
                    }
                    stringBuilder.append(hex);
                }

            } catch (NoSuchAlgorithmException e) {
                Logger.warning(e);
            }
            infoHash = stringBuilder.toString();
            sharedPreferences.edit().putString("info", infoHash).commit();
        } else {
            infoHash = sharedPreferences.getString("info", "");
        }
    }

    public static AppInfo getInstance(Context context) {
        // Only creation is locked; the read after the block sees the instance set inside it.
        synchronized (AppInfo.class) {
            if (instance == null) {
                instance = new AppInfo(context);
            }
        }
        return instance;
    }

    public static void checkVersionUpgrade(Context context) {
        AppInfo appInfo = getInstance(context);
        int lastVersion = appInfo.versionCode;
        int version;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning(e);
            // Used as the installed code when the package cannot be looked up.
            version = 19;
        }
        // With no saved code the loop below runs no step, so a fresh install only records its
        // version.
        if (lastVersion == -1) {
            lastVersion = version;
        }
        // Runs a step for each code from the stored one up to one below the installed one, e.g.
        // stored 20 and installed 23 run steps 20, 21 and 22; codes with no registered step are
        // skipped, and a lower installed code runs nothing but is still saved.
        for (int i = lastVersion; i < version; i++) {
            UpgradeStep step = UpgradeRegistry.getStep(i);
            if (step != null) {
                step.upgrade(context);
            }
        }
        appInfo.versionCode = version;
        appInfo.save(context);
    }

    /**
     * Writes every field, so callers change fields through the setters and then call this to
     * persist them.
     */
    public void save(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("VESION_CODE", versionCode);
        editor.putBoolean("IS_AGREE", agreed);
        editor.putBoolean("IS_SHOW_GUIDE", showGuide);
        editor.putString("VESION_NAME", versionName);
        editor.putString("info", infoHash);
        editor.commit();
    }

    /**
     * Updates the field and only the IS_AGREE key, leaving the other stored values as they are.
     */
    public void revokeAgreement(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        agreed = false;
        editor.putBoolean("IS_AGREE", agreed);
        editor.commit();
    }

    /**
     * @return the showGuide
     */
    public boolean isShowGuide() {
        return showGuide;
    }

    public static String loadVersionName(Context context) {
        String versonName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versonName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning(e);
            // Fallback name when the package lookup fails.
            versonName = "3.0.3";
        }
        return versonName;
    }

    /**
     * @param showGuide the showGuide to set
     */
    public AppInfo setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        return this;
    }

    /**
     * @return the versionName
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * @return the agreed
     */
    public boolean isAgreed() {
        return agreed;
    }

    /**
     * @param agreed the agreed to set
     */
    public AppInfo setAgreed(boolean agreed) {
        this.agreed = agreed;
        return this;
    }

    /**
     * @return the infoHash
     */
    public String getInfoHash() {
        return infoHash;
    }
}
