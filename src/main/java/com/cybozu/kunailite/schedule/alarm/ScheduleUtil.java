/*
 * Collects stateless static helpers, since the class holds no fields. They cover thread and
 * argument checks that throw IllegalStateException, IllegalArgumentException or
 * NullPointerException, mappings between numeric schedule codes and names, Base64 and JSON text
 * building, Bundle access, and Android glue. scheduleAutoSyncJob reads two SharedPreferences files
 * to decide whether to cancel the periodic sync job or reschedule it. checkResponse turns an error
 * code read from a SOAP reply into a KunaiException, or otherwise walks down the reply to its
 * returns element.
 */
package com.cybozu.kunailite.schedule.alarm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import androidx.core.app.h;
import androidx.core.util.Supplier;

import com.cybozu.kunailite.AutoSyncService;
import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ServerEndpoint;
import com.cybozu.kunailite.common.constant.Flags;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;
import com.google.android.gms.common.internal.StringResourceValueReader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import kotlin.KotlinVersion;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class ScheduleUtil {
    public static void checkMainThread(String errorMessage) {
        // Looper.myLooper() is null on a thread without a looper, so such threads also fail this
        // check.
        if (!(Looper.getMainLooper() == Looper.myLooper())) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static boolean equalsNullSafe(@NullableDecl Object a, @NullableDecl Object b) {
        // Two nulls count as equal, a null against a non-null is false, and otherwise a.equals
        // decides.
        return a == b || (a != null && a.equals(b));
    }

    public static void checkNotMainThread(String errorMessage) {
        // A thread without a looper passes this check.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Inverse of toScheduleTypeCode for the four codes. Any other code gives "", and a null
     * argument throws NullPointerException.
     */
    public static String toScheduleTypeName(String scheduleType) {
        if (scheduleType.equals("1")) {
            return "normal";
        }
        if (scheduleType.equals("2")) {
            return "repeat";
        }
        if (scheduleType.equals("3")) {
            return "temporary";
        }
        if (scheduleType.equals("4")) {
            return "banner";
        }
        return "";
    }

    public static String toScheduleTypeCode(String scheduleName) {
        if (scheduleName.equals("normal")) {
            return "1";
        }
        if (scheduleName.equals("repeat")) {
            return "2";
        }
        if (scheduleName.equals("temporary")) {
            return "3";
        }
        if (scheduleName.equals("banner")) {
            return "4";
        }
        return "";
    }

    /**
     * Only the exact string "false" gives "0"; "False", "" and every other value give "1".
     */
    public static String toBooleanFlag(String lengthFlag) {
        if (lengthFlag.equals("false")) {
            return "0";
        }
        return "1";
    }

    /**
     * These codes are the repeatType values RepeatDateCalculator acts on; unknown codes give "".
     */
    public static String toRepeatPatternName(String paramType) {
        if (paramType.equals("1")) {
            return "day";
        }
        if (paramType.equals("2")) {
            return "weekday";
        }
        if (paramType.equals("3")) {
            return "week";
        }
        if (paramType.equals("4")) {
            return "1stweek";
        }
        if (paramType.equals("5")) {
            return "2ndweek";
        }
        if (paramType.equals("6")) {
            return "3rdweek";
        }
        if (paramType.equals("7")) {
            return "4thweek";
        }
        if (paramType.equals("8")) {
            return "lastweek";
        }
        if (paramType.equals("9")) {
            return "month";
        }
        return "";
    }

    public static String requireNonEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return str;
    }

    /**
     * On a SecurityException, the call is retried once with the Binder calling identity cleared,
     * so it runs as this process. finally restores the identity even when the retry throws, and a
     * second SecurityException propagates. The supplier may therefore run twice.
     */
    public static Object callWithClearedIdentity(Supplier call) {
        try {
            return call.get();
        } catch (SecurityException e) {
            long clearCallingIdentity = Binder.clearCallingIdentity();
            try {
                return call.get();
            } finally {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }

    public static String encodeBase64UrlSafe(byte[] arr) {
        if (arr == null) {
            return null;
        }
        // Flag 10 is Base64.URL_SAFE (8) plus NO_WRAP (2): '-' and '_' replace '+' and '/', no
        // line breaks are added, and padding is kept.
        return Base64.encodeToString(arr, 10);
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static Object requireNonNullWithMessage(Object arg, String errorMessage) {
        if (arg == null) {
            throw new NullPointerException(errorMessage);
        }
        return arg;
    }

    public static String getStringResource(Context context, String name) {
        try {
            // A Resources.NotFoundException from the read is turned into null.
            return new StringResourceValueReader(context).getString(name);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static void putValueInBundle(Bundle bundle, Object value) {
        // Writes under the fixed key "value". Only Double and Long keep their type, so an Integer
        // or Boolean is stored as its toString text, and a null value throws NullPointerException.
        if (value instanceof Double) {
            bundle.putDouble("value", ((Double) value).doubleValue());
        } else if (value instanceof Long) {
            bundle.putLong("value", ((Long) value).longValue());
        } else {
            bundle.putString("value", value.toString());
        }
    }

    public static Object requireNonNull(Object param) {
        if (param != null) {
            return param;
        }
        throw new NullPointerException("null reference");
    }

    /**
     * Writes a JSON object with keys and values quoted by JSONObject.quote, in HashMap iteration
     * order, which is unspecified. Values must be Strings or null, and null becomes JSON null;
     * other types throw ClassCastException. An empty map gives "{}".
     */
    public static void appendJsonMap(StringBuilder sb, HashMap map) {
        sb.append("{");
        boolean firstQuote = true;
        for (String key : (Set<String>) map.keySet()) {
            if (!firstQuote) {
                sb.append(",");
            }
            firstQuote = false;
            String value = (String) map.get(key);
            sb.append(JSONObject.quote(String.valueOf(key)));
            sb.append(":");
            if (value == null) {
                sb.append("null");
            } else {
                sb.append(JSONObject.quote(value));
            }
        }
        sb.append("}");
    }

    /**
     * Only max is checked against 1073741823 (2^30 - 1), and the result is the larger argument
     * capped at that limit. For example, (5, 3) gives 5, (2, 10) gives 10, and (2^31 - 1, 10)
     * gives 1073741823; a max above the limit throws.
     */
    public static int clampToMax(int min, int max) {
        boolean z;
        if (max <= 1073741823) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            return Math.min(Math.max(min, max), 1073741823);
        }
        throw new IllegalArgumentException(String.format("min (%s) must be less than or equal to max (%s)",
                new Object[]{Integer.valueOf(max), Integer.valueOf(1073741823)}));
    }

    public static String checkNotEmptyWithMessage(String reference, Object errorMessage) {
        if (!TextUtils.isEmpty(reference)) {
            return reference;
        }
        throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    /**
     * Returns defaultValue when the key is missing or maps to null. A value of the requested class
     * or a subclass is returned as is; any other type throws IllegalStateException naming the key
     * and both types.
     */
    public static Object getBundleValueOfType(Bundle bundle, String name, Class type, Object defaultValue) {
        Object value = bundle.get(name);
        if (value == null) {
            return defaultValue;
        }
        if (type.isAssignableFrom(value.getClass())) {
            return value;
        }
        throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", name, type.getCanonicalName(), value.getClass().getCanonicalName()));
    }

    public static Object requireNonNullWithObjectMessage(Object arg, Object errorMessage) {
        if (arg == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return arg;
    }

    /**
     * Month distance from (year, month) to the schedule's start, positive when the start is later.
     * month is zero-based, like Calendar.MONTH. Example: a start one year later in month 1,
     * against reference month 10, gives 12 + 1 - 10 = 3. getTitle() must hold epoch
     * milliseconds as digits, else NumberFormatException.
     */
    public static int getMonthOffset(int year, int month, ScheduleBean schedule) {
        // Calendar.getInstance uses the device's default time zone, so a start near midnight at a
        // month boundary can fall in either month depending on the zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(schedule.getTitle()));
        if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month) {
            return 0;
        }

        int yearDiff = calendar.get(Calendar.YEAR) - year;
        return (yearDiff * 12) + (calendar.get(Calendar.MONTH)) - month;
    }

    public static String encodeBase64(byte[] arr) {
        if (arr == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT, which keeps '+' and '/', pads the output and breaks long
        // output into lines.
        return Base64.encodeToString(arr, 0);
    }

    /**
     * Cancels the periodic auto-sync job with id 10003 and, when the stored login state allows,
     * schedules it again with the stored interval.
     */
    public static void scheduleAutoSyncJob(Context context) {
        SettingsCache.ensureLoaded(context);

        if (Flags.enabled == null) {
            h.c(context);
        }
        Flags.enabled.booleanValue();

        SharedPreferences prefs = context.getSharedPreferences("kunai_login_info", 0);
        // A nonzero "init" value in kunai_login_info schedules the job; zero, which is also the
        // default when unset, only cancels it.
        if (prefs.getInt("init", 0) != 0) {
            SharedPreferences sysPrefs = context.getSharedPreferences("kunai_system_setting", 0);
            // The interval is stored as a long in minutes, defaults to 30 and is narrowed to int.
            int intervalMinutes = (int) sysPrefs.getLong("profilePeriodTime", 30L);
            JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
            // Any existing job is cancelled before a job with the same id and the current interval
            // is scheduled.
            scheduler.cancel(10003);
            ComponentName componentName = new ComponentName(context, AutoSyncService.class);
            int jobId = 10003;
            JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
            // Converts minutes to milliseconds, so the default 30 gives 1,800,000 ms. The product
            // uses int arithmetic, so intervals above 35,791 minutes overflow.
            builder.setPeriodic(intervalMinutes * 60000);
            // Network type 1 is JobInfo.NETWORK_TYPE_ANY. Backoff starts at 30 s with policy 1,
            // BACKOFF_POLICY_EXPONENTIAL. setPersisted(false) means the job does not survive a
            // reboot.
            builder.setRequiredNetworkType(1).setRequiresCharging(false).setRequiresDeviceIdle(false).setPersisted(false).setBackoffCriteria(30000, 1);
            int result = scheduler.schedule(builder.build());
            // 1 is JobScheduler.RESULT_SUCCESS; a failed schedule is not logged.
            if (result == 1) {
                Logger.info("start auto sync job success");
            }
        } else {
            JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
            scheduler.cancel(10003);
        }
    }

    /**
     * Joins the elements' toString values with commas and no spaces. An empty array appends
     * nothing, and a null element throws NullPointerException.
     */
    public static void appendArray(StringBuilder builder, Object[] array) {
        int len = array.length;
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(array[i].toString());
        }
    }

    /**
     * Scans pairs up to the shorter array's length and returns the value at the first index whose
     * key equals key; a null key matches a null entry. Both no match and a matching null value
     * give null.
     */
    public static String findMatchingValue(String key, String[] keys, String[] values) {
        requireNonNull(keys);
        requireNonNull(values);
        int len = Math.min(keys.length, values.length);
        for (int i = 0; i < len; i++) {
            if (key == null ? keys[i] == null : key.equals(keys[i])) {
                return values[i];
            }
        }
        return null;
    }

    public static String getKotlinVersion() {
        // NoClassDefFoundError means the Kotlin standard library is absent at run time, and null
        // is returned then.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    public static Object requireNonNullNamed(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name);
        }
        return reference;
    }

    public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkHandlerThread(Handler handler) {
        // Any thread whose looper differs from the handler's fails, including a thread with no
        // looper.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    /**
     * Returns null for a null response. Otherwise h.a fills a ServerEndpoint from the response,
     * and its account, protocol, host and port fields are read as error code, description, reason
     * and suggestion.
     */
    public static XmlElement checkResponse(XmlElement response) {
        try {
            if (response == null) {
                return null;
            }
            ServerEndpoint serverEndpoint = new ServerEndpoint();
            h.a(response, serverEndpoint);

            // When h.e(account) is false, any code except GRN_CMMN_00004 becomes a detailed
            // KunaiException; that one code instead returns null just below.
            if (!h.e(serverEndpoint.getAccount())) {
                if (!serverEndpoint.getAccount().equals("GRN_CMMN_00004")) {
                    KunaiException exception = new KunaiException();
                    exception.setCode(serverEndpoint.getAccount());
                    exception.setDescription(serverEndpoint.getProtocol());
                    exception.setReason(serverEndpoint.getHost());
                    exception.setSuggestion(serverEndpoint.getPort());
                    exception.setDetailed(true);
                    throw exception;
                }
            }

            if (!h.e(serverEndpoint.getAccount())) {
                return null;
            }

            // Follows only first children until an element named "returns" appears, so such an
            // element under a later sibling is not reached. A null first child ends the loop with
            // null.
            while (response != null) {
                if (!"returns".equals(response.getName())) {
                    response = (XmlElement) response.getChildren().get(0);
                } else {
                    return response;
                }
            }
            return response;
        } catch (Throwable t) {
            // Every throwable, including the KunaiException above, is rethrown unchanged. The
            // throw keyword only tells the compiler that this path ends, because sneakyThrow never
            // returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * States 0, 1, 2 and 5 share the running background, while 3, 4, 6 and 7 each have their own.
     * Any other state leaves the background unchanged.
     */
    public static void setStatusBackground(TextView view, int state) {
        Resources resources = view.getResources();
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 5:
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.wf_round_running));
                return;
            case 3:
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.wf_round_approved));
                return;
            case 4:
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.wf_round_rejected));
                return;
            case 6:
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.wf_round_canceled));
                return;
            case 7:
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.wf_round_completed));
                return;
            default:
                return;
        }
    }

    /**
     * 2xx and 4xx codes give 0; everything else, including 3xx, 5xx and codes below 200, gives 1.
     * For example, 404 gives 0, while 302 and 500 give 1.
     */
    public static int toHttpResultFlag(int code) {
        if (code < 200 || code > 299) {
            if (code < 300 || code > 399) {
                if (code < 400 || code > 499) {
                    return 1;
                }
                return 0;
            }
            return 1;
        }
        return 0;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the throwable
        // keeps its own type.
        throw (T) thrown;
    }
}
