/*
 * Static helpers for the launcher. They read server and connection settings from the
 * kunai_system_setting preferences, map app ids from AppTypeMatcher onto icons, titles and AppType
 * values, and start activities only after checking that something can handle them. A single
 * KeyguardManager is cached lazily in a static field and shared by the credential prompt and the
 * secure-lock check, so whichever of them runs first supplies the context it is fetched from. All
 * version checks go through isVersionLower.
 */
package com.cybozu.kunailite.launcher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.MainActivity;

import java.io.File;
import java.io.IOException;

public class LaunchHelper {
    private static KeyguardManager keyguardManager;

    public static void showDeviceCredentialPrompt(Activity activity) {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) activity.getSystemService("keyguard");
        }
        // The intent may be null, in which case no prompt appears; otherwise the result returns to
        // the activity with request code 0.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            activity.startActivityForResult(intent, 0);
        }
    }

    public static void deleteCachedFiles(Context context) {
        try {
            // Deletes only the direct entries of the icon directory. A missing directory lists as
            // null and is skipped, and individual delete failures are ignored.
            File[] listFiles = new File(KunaiCommonUtil.getAppIconDirectory(context)).listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            Logger.warning(e);
        }
    }

    /**
     * True only when the stored product equals the expected name exactly and the version is not
     * below 4.0.0. For example, "4.1.0" becomes 410, which is not below 400, so it passes the
     * version test, while "3.5.1" becomes 351 and fails it.
     */
    public static boolean isLegacyGaroon(Context context) {
        String string = context.getSharedPreferences("kunai_system_setting", 0).getString("product", "");
        String version = context.getSharedPreferences("kunai_system_setting", 0).getString("version", "");
        return (h.e(version) || !"Garoon".equals(string) || isVersionLower(version, "4.0.0")) ? false : true;
    }

    /**
     * Same pattern for the API version against 1.5.0, but here the product is compared ignoring
     * case, unlike in isLegacyGaroon; "1.5.0" itself passes because 150 is not below 150.
     */
    public static boolean isGaroonApiAtLeast150(Context context) {
        String string = context.getSharedPreferences("kunai_system_setting", 0).getString("apiversion", "");
        if (!h.e(string) && !isVersionLower(string, "1.5.0")) {
            String product = context.getSharedPreferences("kunai_system_setting", 0).getString("product", "");
            return !h.e(product) && product.equalsIgnoreCase("Garoon");
        }
        return false;
    }

    /**
     * Ignores the product and checks only the stored API version against 1.3.0.
     */
    public static boolean isApiAtLeast130(Context context) {
        String string = context.getSharedPreferences("kunai_system_setting", 0).getString("apiversion", "");
        return (h.e(string) || isVersionLower(string, "1.3.0")) ? false : true;
    }

    public static boolean usesClientCertificate(Context context) {
        // A stored profile flag of 1 returns true at once; otherwise the result is true for every
        // connection type except 2 and 3, including the default 0.
        if (h.a("PROFILE_IS_CLIENT_CERT", 0, context) == 1) {
            return true;
        }
        int connectionType = h.a("connection_new_type", 0, context);
        return (connectionType == 3 || connectionType == 2) ? false : true;
    }

    public static boolean isScreenLockEnabled(Context context) {
        // Needs both the user's stored screen-lock setting and a device with a secure lock; the
        // stored setting alone is not enough.
        return context.getSharedPreferences("kunai_system_setting", 0).getBoolean("k_screen_lock_status", false) && isDeviceSecure(context);
    }

    public static boolean isDeviceSecure(Context context) {
        try {
            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            }
            // Any exception, including one from a missing service, is reported as an insecure
            // device.
            return keyguardManager.isKeyguardSecure();
        } catch (Exception e) {
            return false;
        }
    }

    // Compares two versions by stripping the dots and comparing the remaining digits as numbers.
    public static boolean isVersionLower(String version, String other) {
        // Example: "3.5.1" and "4.0.0" compare as 351 and 400. A string with other non-digit
        // characters makes parseInt throw NumberFormatException.
        return Integer.parseInt(version.replaceAll("[.]", "")) < Integer.parseInt(other.replaceAll("[.]", ""));
    }

    /**
     * Address and notification ids are not checked, so they fall to the default icon, as do
     * unknown ids.
     */
    public static int getModuleIconRes(String id) {
        if (h.e(id)) {
            return R.drawable.defaultapp;
        }
        if (AppTypeMatcher.isScheduleApp(id)) {
            return R.drawable.schedule;
        }
        if (AppTypeMatcher.isMessageApp(id)) {
            return R.drawable.message;
        }
        if (AppTypeMatcher.isWorkflowApp(id)) {
            return R.drawable.workflow;
        }
        if (AppTypeMatcher.isMailApp(id)) {
            return R.drawable.mail;
        }
        if (AppTypeMatcher.isBulletinApp(id)) {
            return R.drawable.bulletin;
        }
        if (AppTypeMatcher.isSpaceApp(id)) {
            return R.drawable.space;
        }
        if (AppTypeMatcher.isCustomApp(id)) {
            return R.drawable.customapp;
        }
        if (AppTypeMatcher.isSpaceDiscussionApp(id)) {
            return R.drawable.space_discussion;
        }
        if (AppTypeMatcher.isSpaceTodoApp(id)) {
            return R.drawable.space_todo;
        }
        if (AppTypeMatcher.isReportApp(id)) {
            return R.drawable.multireport;
        }
        return R.drawable.defaultapp;
    }

    public static boolean isSpecialAppCode(String code) {
        // Case-insensitive match against four fixed codes; a null code never matches, so it gives
        // false.
        return "10108".equalsIgnoreCase(code) || "19108".equalsIgnoreCase(code) || "FW00007".equalsIgnoreCase(code) || "SLASH_LO02".equalsIgnoreCase(code);
    }

    public static boolean isPeAppCode(String code) {
        return "CB_PE01".equalsIgnoreCase(code);
    }

    /**
     * True when the app was installed from the market (the Play Store). Mobile mode is offered
     * only then.
     */
    public static boolean isMarketLauncher(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(335577088);
        context.startActivity(intent);
    }

    public static int getModuleTitleRes(AppType appType) {
        // Keyed on the enum's ordinal, so reordering the AppType constants changes which title
        // each type gets; ordinal 1 and any ordinal above 10 return 0.
        switch (appType.ordinal()) {
            case 0:
                return R.string.notification_title_module_all;
            case 2:
                return R.string.notification_title_module_schedule;
            case 3:
                return R.string.notification_title_module_message;
            case 4:
                return R.string.notification_title_module_workflow;
            case 5:
                return R.string.notification_title_module_space;
            case 6:
                return R.string.notification_title_module_space_discussion;
            case 7:
                return R.string.notification_title_module_space_todo;
            case 8:
                return R.string.notification_title_module_bulletin;
            case 9:
                return R.string.notification_title_module_customapp;
            case 10:
                return R.string.notification_title_module_mail;
            default:
                return 0;
        }
    }

    public static AppType getModuleTypeOf(String id) {
        if (h.e(id)) {
            return AppType.ALL;
        }
        if (AppTypeMatcher.isScheduleApp(id)) {
            return AppType.SCHEDULE;
        }
        if (AppTypeMatcher.isMessageApp(id)) {
            return AppType.MESSAGE;
        }
        if (AppTypeMatcher.isWorkflowApp(id)) {
            return AppType.WORKFLOW;
        }
        if (AppTypeMatcher.isMailApp(id)) {
            return AppType.MAIL;
        }
        if (AppTypeMatcher.isBulletinApp(id)) {
            return AppType.BULLETIN;
        }
        if (AppTypeMatcher.isSpaceApp(id)) {
            return AppType.SPACE;
        }
        return AppTypeMatcher.isCustomApp(id) ? AppType.CUSTOMAPP : AppType.MOBILEAPP;
    }

    public static void showFileOrDefaultIcon(ImageView imageView, String path, int defaultResId) {
        boolean shown = false;
        if (!h.e(path)) {
            File file = new File(path);
            if (file.exists()) {
                imageView.setImageURI(Uri.fromFile(file));
                shown = true;
            }
        }
        // Passing -1 as defaultResId leaves the view's current image untouched when the file is
        // missing.
        if (!shown && defaultResId != -1) {
            imageView.setImageResource(defaultResId);
        }
    }

    public static void openInBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "text/html");
        intent.addCategory("android.intent.category.BROWSABLE");
        // Starts the browser only when some activity resolves the intent, so on a device without
        // one nothing happens instead of the launch failing.
        if (!context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 65536).isEmpty()) {
            context.startActivity(intent);
        }
    }
}
