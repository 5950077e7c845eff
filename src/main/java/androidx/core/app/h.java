package androidx.core.app;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.contactsync.AccountSettings;
import com.cybozu.kunailite.address.contactsync.BaseContact;
import com.cybozu.kunailite.address.contactsync.ContactIds;
import com.cybozu.kunailite.base.KunaiSecurityService;
import com.cybozu.kunailite.base.auth.AuthParams;
import com.cybozu.kunailite.base.auth.ErrorRecovery;
import com.cybozu.kunailite.base.sync.TimeZoneManager;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.ServerEndpoint;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.Flags;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.crypto.CryptoUtil;
import com.cybozu.kunailite.fcm.FCMAccountInfo;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.type.FolderKind;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.ui.ScheduleEditActivity;
import com.cybozu.kunailite.ui.ScheduleTargetSearchActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * The app's own stateless helpers: preferences, SOAP reply checks, string and URL helpers, screen
 * starters and device contacts. Everything is static; the class sits in this package only by name.
 */
public final class h {

    private h() {
    }

    // ------------------------------------------------------------ preferences

    /**
     * Reads an encrypted string. A missing key gives defValue as it is, without decrypting it.
     */
    public static String a(String prefName, String key, String defValue, Context context) {
        String value = context.getSharedPreferences(prefName, 0).getString(key, null);
        return value == null ? defValue : CryptoUtil.decrypt(context, value);
    }

    /**
     * Writes a string encrypted, committing at once.
     */
    public static void c(String prefName, String key, String value, Context context) {
        context.getSharedPreferences(prefName, 0).edit()
                .putString(key, CryptoUtil.encrypt(context, value)).commit();
    }

    /**
     * Reads a plain (not encrypted) string.
     */
    public static String b(String prefName, String key, String defValue, Context context) {
        return context.getSharedPreferences(prefName, 0).getString(key, defValue);
    }

    /**
     * Writes a plain (not encrypted) string, committing at once.
     */
    public static void d(String prefName, String key, String value, Context context) {
        context.getSharedPreferences(prefName, 0).edit().putString(key, value).commit();
    }

    public static int a(String prefName, String key, int defValue, Context context) {
        return context.getSharedPreferences(prefName, 0).getInt(key, defValue);
    }

    public static void b(String prefName, String key, int value, Context context) {
        context.getSharedPreferences(prefName, 0).edit().putInt(key, value).commit();
    }

    public static boolean a(String prefName, String key, boolean defValue, Context context) {
        return context.getSharedPreferences(prefName, 0).getBoolean(key, defValue);
    }

    public static void b(String prefName, String key, boolean value, Context context) {
        context.getSharedPreferences(prefName, 0).edit().putBoolean(key, value).commit();
    }

    /**
     * Writes a long, committing at once. Unlike the int, boolean and String forms of a, this one
     * stores.
     */
    public static void a(String prefName, String key, long value, Context context) {
        context.getSharedPreferences(prefName, 0).edit().putLong(key, value).commit();
    }

    /**
     * Reads an encrypted login-info string. While a connection is being set up the value staged in
     * kunai_login_info_temp is read; a key not staged there is read from kunai_login_info.
     */
    public static String a(String key, String defValue, Context context) {
        String prefName = context.getSharedPreferences("kunai_login_info_temp", 0).contains(key)
                ? "kunai_login_info_temp" : "kunai_login_info";
        return a(prefName, key, defValue, context);
    }

    /**
     * Reads a login-info int, from the same file the String form of a reads.
     */
    public static int a(String key, int defValue, Context context) {
        String prefName = context.getSharedPreferences("kunai_login_info_temp", 0).contains(key)
                ? "kunai_login_info_temp" : "kunai_login_info";
        return a(prefName, key, defValue, context);
    }

    /**
     * Removes every entry of the file.
     */
    public static void a(String prefName, Context context) {
        context.getSharedPreferences(prefName, 0).edit().clear().commit();
    }

    /**
     * Writes every entry of map into the file, Strings encrypted and other values by their type,
     * in one commit. Entries already in the file stay unless map replaces them.
     */
    public static void a(Map map, String prefName, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, 0).edit();
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, CryptoUtil.encrypt(context, (String) value));
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            }
        }
        editor.commit();
    }

    // ------------------------------------------------------------ SOAP replies

    /**
     * Returns the "returns" element of a reply after the fault check; see
     * ScheduleUtil.checkResponse.
     */
    public static XmlElement b(XmlElement response) {
        return ScheduleUtil.checkResponse(response);
    }

    /**
     * Throws a detailed KunaiException when the reply is a fault. A null reply and fault
     * GRN_CMMN_00004 pass, as in ScheduleUtil.checkResponse.
     */
    @SneakyThrows
    public static void a(XmlElement response) {
        ServerEndpoint fault = new ServerEndpoint();
        a(response, fault);
        if (!e(fault.getAccount()) && !fault.getAccount().equals("GRN_CMMN_00004")) {
            KunaiException exception = new KunaiException();
            exception.setCode(fault.getAccount());
            exception.setDescription(fault.getProtocol());
            exception.setReason(fault.getHost());
            exception.setSuggestion(fault.getPort());
            exception.setDetailed(true);
            throw exception;
        }
    }

    /**
     * Copies the fault of a reply into the bean: code to account, diagnosis to protocol, cause to
     * host and counter_measure to port. Without a Fault element the bean is left as it is. A fault
     * without those detail elements gives its Code/Value (or faultcode) and Reason/Text (or
     * faultstring).
     */
    public static void a(XmlElement response, ServerEndpoint out) {
        XmlElement fault = find(response, "Fault");
        if (fault == null) {
            return;
        }
        String code = text(fault, "code");
        if (e(code)) {
            code = text(fault, "Value");
        }
        if (e(code)) {
            code = text(fault, "faultcode");
        }
        String diagnosis = text(fault, "diagnosis");
        if (e(diagnosis)) {
            diagnosis = text(fault, "Text");
        }
        if (e(diagnosis)) {
            diagnosis = text(fault, "faultstring");
        }
        out.setAccount(code);
        out.setProtocol(diagnosis);
        out.setHost(text(fault, "cause"));
        out.setPort(text(fault, "counter_measure"));
    }

    // Depth-first, document order; the element itself counts.
    private static XmlElement find(XmlElement element, String name) {
        if (element == null) {
            return null;
        }
        if (name.equals(element.getName())) {
            return element;
        }
        for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext(); ) {
            XmlElement found = find((XmlElement) iterator.next(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(XmlElement element, String name) {
        XmlElement found = find(element, name);
        return found == null || found.getText() == null ? null : found.getText().trim();
    }

    // ------------------------------------------------------------ strings, numbers, URLs

    /**
     * True for null or "".
     */
    public static boolean e(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * null gives "", anything else its toString().
     */
    public static String b(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The text of a version attribute: null gives "", anything else its toString().
     */
    public static String a(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Parses a decimal number; null, "" and text that is not a number give 0.
     */
    public static long a(String value) {
        if (e(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * null gives "", any other value is returned as it is.
     */
    public static String f(String value) {
        return value == null ? "" : value;
    }

    /**
     * Text for display: "\r\n" and "\r" line ends become "\n". null gives "".
     */
    public static String g(String value) {
        return value == null ? "" : value.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * True for "1" and for "true" in any letter case.
     */
    public static boolean i(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * True for http, https and kunai URLs, the schemes the app opens.
     */
    public static boolean c(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || d(url);
    }

    /**
     * True for the app's own kunai:// links.
     */
    public static boolean d(String url) {
        return url != null && url.toLowerCase().startsWith("kunai://");
    }

    /**
     * A remote access path ("/..." as entered in setup) put on the gateway host. Full URLs and
     * empty values are returned as they are.
     */
    public static String h(String url) {
        if (e(url) || !url.startsWith("/")) {
            return url;
        }
        return "https://m.gateway.example" + url;
    }

    /**
     * A remote access path made into a full URL: on the MDM host for MDM, on the gateway host (see
     * h(String)) with a client certificate, and on the remote host otherwise. Full URLs and empty
     * values are returned as they are.
     */
    public static String a(String url, boolean clientCert, boolean mdm) {
        if (e(url) || !url.startsWith("/")) {
            return url;
        }
        if (mdm) {
            return "https://m.vendor.example" + url;
        }
        if (clientCert) {
            return h(url);
        }
        return "https://remote2.gateway.example" + url;
    }

    /**
     * Drops leading and trailing spaces, ideographic spaces included.
     */
    public static String k(String url) {
        return url == null ? null : url.replace('\u3000', ' ').trim();
    }

    /**
     * Turns full-width ASCII characters (U+FF01 to U+FF5E) into their half-width forms.
     */
    public static String j(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(url.length());
        for (int index = 0; index < url.length(); index++) {
            char ch = url.charAt(index);
            builder.append(ch >= '\uFF01' && ch <= '\uFF5E' ? (char) (ch - 0xFEE0) : ch);
        }
        return builder.toString();
    }

    /**
     * The share of weight that done of total stands for, e.g. 10.0 with 50 of 200 gives 2. A total
     * of 0 or less gives 0.
     */
    public static int a(double weight, int total, int done) {
        return total <= 0 ? 0 : (int) (weight * done / total);
    }

    public static int a(int weight, int total, int done) {
        return total <= 0 ? 0 : weight * done / total;
    }

    /**
     * The progress label: the string, followed by the remaining count in parentheses unless count
     * is negative.
     */
    public static String a(Context context, int resId, int count) {
        String label = context.getString(resId);
        return count < 0 ? label : label + " (" + count + ")";
    }

    // ------------------------------------------------------------ device and app

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * True while the active network is a connected Wi-Fi network.
     */
    public static boolean b(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shows the message as a long toast. It is posted to the main thread, so worker threads may
     * call this too.
     */
    public static void a(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts the activity named by its class name.
     */
    public static void a(Activity activity, String className) {
        a(activity, className, (Bundle) null);
    }

    /**
     * Starts the activity named by its class name; same as a(Activity, String).
     */
    public static void d(Activity activity, String className) {
        a(activity, className, (Bundle) null);
    }

    /**
     * Starts the activity named by its class name, with extras when given.
     */
    public static void a(Activity activity, String className, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void a(Activity activity, Class target) {
        a(activity, target, (Bundle) null);
    }

    public static void a(Activity activity, Class target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens a new event for the day, given as "yyyy/MM/dd(E)".
     */
    public static void b(Activity activity, String date) {
        Intent intent = new Intent(activity, ScheduleEditActivity.class);
        intent.putExtra("start_date", date);
        intent.putExtra("fromNoSchedule", true);
        activity.startActivity(intent);
    }

    /**
     * Opens the search of the user's own events for the day, given as "yyyy/MM/dd(E)".
     */
    public static void c(Activity activity, String date) {
        Intent intent = new Intent(activity, ScheduleTargetSearchActivity.class);
        intent.putExtra(ScheduleTargetSearchActivity.class.getSimpleName(), 0);
        intent.putExtra("start_date", date);
        intent.putExtra("fromNoSchedule", true);
        activity.startActivity(intent);
    }

    /**
     * Copies the PFX file at the chosen path into the app's data directory, so it stays readable,
     * and returns the copy's absolute path. A file already there is returned as it is.
     */
    public static String c(Context context, String pfxPath) throws KunaiException {
        File source = new File(pfxPath);
        File target = new File(context.getCacheDir().getParent(), source.getName());
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return target.getAbsolutePath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new KunaiException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                throw new KunaiException(e);
            }
        }
        return target.getAbsolutePath();
    }

    /**
     * Sets Flags.enabled: whether the server keeps time zones per event (see
     * TimeZoneManager.needsTimeZoneUpdate).
     */
    public static void c(Context context) {
        Flags.enabled = Boolean.valueOf(new TimeZoneManager(context).needsTimeZoneUpdate());
    }

    /**
     * The value c(Context) set; false while it is unset.
     */
    public static boolean a() {
        return Boolean.TRUE.equals(Flags.enabled);
    }

    /**
     * True when the connection being set up is for another user or server than the saved one, so
     * the data must be loaded anew.
     */
    public static boolean a(Context context) {
        SharedPreferences temp = context.getSharedPreferences("kunai_login_info_temp", 0);
        String[] keys = {"login_name", "directUrl", "remoteUrl"};
        for (String key : keys) {
            if (temp.contains(key) && !a("kunai_login_info_temp", key, "", context)
                    .equals(a("kunai_login_info", key, "", context))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stages in kunai_login_info_temp what step 2 of the setup puts there (the connection type and
     * URLs), from the saved connection, for a step-3 screen opened to repair it after the first
     * sync emptied the staging file.
     */
    public static void d(Context context) {
        SharedPreferences saved = context.getSharedPreferences("kunai_login_info", 0);
        SharedPreferences.Editor temp = context.getSharedPreferences("kunai_login_info_temp", 0).edit()
                .putInt("connection_new_type", saved.getInt("connection_new_type", -1));
        for (String key : new String[] {"directUrl", "remoteUrl", "URL_KUNAI_BROWSER"}) {
            temp.putString(key, saved.getString(key, null));
        }
        temp.commit();
    }

    /**
     * Schedules the MDM security check (job 10002, KunaiSecurityService) every period minutes,
     * replacing an earlier schedule. A periodic job gets its first run within its first period;
     * the delay before it is not set apart from that.
     */
    public static void a(Context context, long delay, long period) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(10002);
        JobInfo jobInfo = new JobInfo.Builder(10002,
                new ComponentName(context, KunaiSecurityService.class))
                .setPeriodic(period * 60000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(false)
                .build();
        scheduler.schedule(jobInfo);
    }

    /**
     * Acts on the MDM codes: 02005 wipes the app data and ends the process, 02003 marks the device
     * for registration again. Other codes do nothing.
     */
    public static void f(Context context, String code) {
        if ("02005".equals(code)) {
            ErrorRecovery.markWipeStarted(context);
            ErrorRecovery.wipeAndExit(context);
        } else if ("02003".equals(code)) {
            ErrorRecovery.markCleanupStarted(context);
        }
    }

    /**
     * The account as marshalled Parcel bytes, for an intent extra.
     */
    public static byte[] a(FCMAccountInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    // ------------------------------------------------------------ messages

    /**
     * True when the message asks the user for no confirmation, or it is done.
     */
    public static boolean a(MessageDetailData message) {
        MessageRecord record = message == null ? null : message.getMessage();
        return record == null || !record.isNeedConfirm() || record.isConfirmed();
    }

    /**
     * As a(MessageDetailData); in the sent folder nothing is to be confirmed.
     */
    public static boolean a(MessageDetailData message, int folderType) {
        return folderType == FolderKind.SENT.ordinal() || a(message);
    }

    public static boolean a(CommentItem item, int folderType) {
        return folderType == FolderKind.SENT.ordinal() || !item.isNeedConfirm() || item.isRead();
    }

    /**
     * True for a new message (no master id yet) and for a draft.
     */
    public static boolean b(MessageDetailData message) {
        MessageRecord record = message == null ? null : message.getMessage();
        return record == null || e(record.getMasterId()) || record.isDraft();
    }

    /**
     * Arguments for MessageFollowFragment of a received message row.
     */
    public static Bundle a(Activity activity, CommentItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("masterId", item.getId());
        bundle.putBoolean("isRead", item.isRead());
        bundle.putBoolean("isSnapshot", item.isSnapshot());
        bundle.putBoolean("isNeedConfirm", !a(item, FolderKind.RECEIVED.ordinal()));
        return bundle;
    }

    /**
     * The row for one attachment of an edited mail or message; its delete button carries the item
     * as tag and calls listener.
     */
    public static View a(ExternalFileItem item, Activity activity, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.common_follow_attachment_item, null);
        ((TextView) view.findViewById(R.id.common_follow_attachment_name)).setText(item.getLabel());
        ((TextView) view.findViewById(R.id.common_follow_attachment_size)).setText(String.format(
                activity.getString(R.string.ms_detail_follow_size),
                KunaiCommonUtil.formatKilobytes(item.getSize())));
        View deleteButton = view.findViewById(R.id.common_follow_delete_btn);
        deleteButton.setTag(item);
        deleteButton.setOnClickListener(listener);
        return view;
    }

    // ------------------------------------------------------------ schedule

    /**
     * Arguments for ScheduleFollowFragment of an event row; null without an event.
     */
    public static Bundle a(Activity activity, EventBean event) {
        if (event == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("eventMasterId", event.getOwner());
        // getSourceId holds the event's time zone.
        bundle.putString("startTime", KunaiCommonUtil.formatMillisWithZone(event.getSourceId(),
                event.getStartTime(), "yyyy-MM-dd"));
        bundle.putLong("endTime", event.getEndTime());
        bundle.putBoolean("isConfirmed", event.isRead());
        // getUrl holds the event type code.
        bundle.putString("event_type", event.getUrl());
        return bundle;
    }

    /**
     * Arguments for ScheduleDetailFragment of an event row shown on the given day.
     */
    public static Bundle a(Activity activity, EventBean event, long day) {
        Bundle bundle = new Bundle();
        bundle.putString("eventMasterId", event.getOwner());
        bundle.putLong("startTime", event.getStartTime());
        bundle.putLong("endTime", event.getEndTime());
        bundle.putBoolean("isConfirmed", event.isRead());
        bundle.putLong("curStartDay", day);
        bundle.putString("title", activity.getString(R.string.sc_schedule_detail));
        return bundle;
    }

    /**
     * The ids among ids that are users in the base database.
     */
    @SneakyThrows
    public static HashSet a(Context context, String[] ids) {
        ReferenceCountedDatabase database = DatabaseManager.getInstance(context, AppType.BASE);
        try {
            return a(database.acquire(), "tab_cb_users", ids);
        } finally {
            database.release();
        }
    }

    /**
     * The ids among ids found in col_master_id of the table.
     */
    public static HashSet a(SQLiteDatabase database, String table, String[] ids) {
        HashSet found = new HashSet();
        if (ids == null || ids.length == 0) {
            return found;
        }
        StringBuilder placeholders = new StringBuilder();
        for (int index = 0; index < ids.length; index++) {
            placeholders.append(index == 0 ? "?" : ",?");
        }
        Cursor cursor = database.rawQuery("select col_master_id from " + table
                + " where col_master_id in (" + placeholders + ")", ids);
        try {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return found;
    }

    // ------------------------------------------------------------ setup profile

    /**
     * Reads a connection profile file: "key=value" lines (java.util.Properties, UTF-8) with the
     * keys type (direct, remote or mdm), url, access_info, login_name, password, basic_user,
     * basic_password, client_certificate (PKCS#12, Base64), client_certificate_password and
     * self_signed ("true" accepts a self-signed server certificate). The values go into the
     * AuthParams fields the setup page reads them from.
     */
    public static AuthParams a(Activity activity, Uri uri) throws IOException {
        Properties properties = new Properties();
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException(String.valueOf(uri));
        }
        try {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        AuthParams params = new AuthParams();
        params.setAccount(properties.getProperty("type"));
        params.setPassword(properties.getProperty("url"));
        params.setSessionId(properties.getProperty("access_info"));
        params.setClientVersion(properties.getProperty("login_name"));
        params.setAppVersion(properties.getProperty("password"));
        params.setDomain(properties.getProperty("basic_user"));
        params.setLoginName(properties.getProperty("basic_password"));
        params.setUrl(properties.getProperty("client_certificate"));
        params.setPath(properties.getProperty("client_certificate_password"));
        params.setEnabled(properties.getProperty("self_signed", "false"));
        return params;
    }

    // ------------------------------------------------------------ device contacts

    /**
     * Creates a contacts group titled with the string, in the account synced contacts use, and
     * returns its row id.
     */
    public static long a(Context context, int titleResId) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, context.getString(titleResId));
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, AccountSettings.getInstance(context).getAccountType());
        values.put(ContactsContract.Groups.ACCOUNT_NAME, AccountSettings.getInstance(context).getAccountName());
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        Uri uri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * True while the contacts group exists and is not deleted.
     */
    public static boolean b(Context context, long groupId) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID},
                ContactsContract.Groups._ID + "=? and " + ContactsContract.Groups.DELETED + "=0",
                new String[]{String.valueOf(groupId)}, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The raw contact ids (Long) of the group's members.
     */
    public static List a(Context context, long groupId) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? and "
                        + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                        String.valueOf(groupId)}, null);
        return a(cursor);
    }

    /**
     * The first column of each row as a Long; the cursor is closed. A null cursor gives an empty list.
     */
    private static List a(Cursor cursor) {
        List ids = new ArrayList();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Deletes the raw contacts with the given ids (Long).
     */
    public static void c(Context context, List rawContactIds) {
        for (Iterator iterator = rawContactIds.iterator(); iterator.hasNext(); ) {
            long id = ((Number) iterator.next()).longValue();
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id), null, null);
        }
    }

    /**
     * Deletes the device contacts recorded under the given record ids (raw contact ids); see
     * c(Context, List).
     */
    public static void b(Context context, List recordIds) {
        c(context, recordIds);
    }

    /**
     * One ContactIds per raw contact still present: contact id = raw contact id, group row id =
     * the raw contact's VERSION, which changes with every edit.
     */
    public static List a(Context context, List rawContactIds) {
        List records = new ArrayList(rawContactIds.size());
        for (Iterator iterator = rawContactIds.iterator(); iterator.hasNext(); ) {
            long id = ((Number) iterator.next()).longValue();
            Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.VERSION},
                    ContactsContract.RawContacts._ID + "=? and " + ContactsContract.RawContacts.DELETED + "=0",
                    new String[]{String.valueOf(id)}, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    ContactIds record = new ContactIds();
                    record.setContactId(id);
                    record.setGroupRowId(cursor.getLong(0));
                    records.add(record);
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Inserts the contacts (BaseContact) into the group on the device and returns their ContactIds,
     * with the new raw contact id and its VERSION filled in.
     */
    @SneakyThrows
    public static List a(Context context, List contacts, long groupId) {
        List records = new ArrayList(contacts.size());
        for (Iterator iterator = contacts.iterator(); iterator.hasNext(); ) {
            BaseContact contact = (BaseContact) iterator.next();
            ArrayList operations = contact.buildOperations(context, 0, new ArrayList(), groupId);
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);
            long rawContactId = ContentUris.parseId(results[0].uri);
            contact.setContactId(rawContactId);
            List inserted = new ArrayList(1);
            inserted.add(Long.valueOf(rawContactId));
            List versions = a(context, inserted);
            if (!versions.isEmpty()) {
                contact.setGroupRowId(((ContactIds) versions.get(0)).getGroupRowId());
            }
            records.add(contact.toContactIds());
        }
        return records;
    }

    /**
     * The ids (Long) of the contacts whose display name equals name.
     */
    public static List e(Context context, String name) {
        if (name == null) {
            return new ArrayList();
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{name}, null);
        return a(cursor);
    }
}
