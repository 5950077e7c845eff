package com.cybozu.kunailite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app the way a user does: starts it from the launcher intent, follows every activity
 * the app itself starts, answers the system's permission dialog, taps buttons and dialog buttons,
 * and shows what the screen holds.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity current;
    private ActivityController<? extends Activity> controller;
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
    private final java.util.Set<Activity> started = new java.util.HashSet<>();

    private void close(ActivityController<? extends Activity> c) {
        if (started.remove(c.get())) {
            c.pause().stop();
        }
        c.destroy();
    }
    private ShadowActivity.PermissionsRequest answered;

    /**
     * Run settings that let the stand-in answer for the app's fixed hosts (as the JVM's HTTP and
     * HTTPS proxy) and make the JVM trust its certificate.
     */
    public static void useStandIn(stub.server.StubServer server) throws Exception {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", server.certificate());
        File file = File.createTempFile("stand-in", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "stand-in".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The security provider keeps the default trust settings from its first use.
        for (String cached : new String[] {"defaultX509TrustManager", "defaultParameters"}) {
            java.lang.reflect.Field f = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField(cached);
            f.setAccessible(true);
            f.set(null, null);
        }
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        context.init(null, null, null);
        javax.net.ssl.SSLContext.setDefault(context);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    {
        // Alarms go off when their time comes, as on a device.
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
        // The device's contacts, which Robolectric lacks.
        Robolectric.setupContentProvider(stub.device.Contacts.class, android.provider.ContactsContract.AUTHORITY);
    }

    /** Starts the app as the launcher does (MAIN/LAUNCHER intent of the manifest). */
    public Activity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launch);
    }

    /** Starts the activity an intent names and follows the activities it starts in turn. */
    public Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            // As the system does: the activity whose intent filter matches.
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (controller != null && !controller.get().isFinishing()) {
                if (started.remove(controller.get())) {
                    controller.pause().stop();
                }
                stack.push(controller);
            }
            controller = Robolectric.buildActivity(type, intent).create();
            // As on Android, an activity that finishes in onCreate is not started.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                started.add(controller.get());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        current = controller.get();
        idle();
        return follow();
    }

    /** What the app asked other apps to show (a share chooser, a file viewer), oldest first. */
    public final java.util.List<Intent> others = new java.util.ArrayList<>();

    /** Opens the newest activity started by the app (in our package), if any. */
    public Activity follow() {
        Intent next = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            ComponentName c = i.resolveActivity(app.getPackageManager());
            if (c != null && c.getPackageName().equals(app.getPackageName())) {
                i.setComponent(c);
                next = i;
            } else {
                others.add(i);
            }
        }
        if (next == null) {
            if (current != null && current.isFinishing() && !stack.isEmpty()) {
                // The screen closed itself: the one below comes back, with its result if it asked for one.
                Activity done = controller.get();
                close(controller);
                controller = stack.pop();
                try {
                    shadowOf(controller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started without a request code
                }
                controller.restart().resume();
                started.add(controller.get());
                current = controller.get();
                idle();
                return follow();
            }
            return current;
        }
        if (current != null && current.isFinishing()) {
            close(controller);
            controller = null;
        }
        return open(next);
    }

    /** The back key. */
    public Activity back() {
        current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle();
        return follow();
    }

    /** The user turns the device: the system makes the screen again from its saved state. */
    public Activity rotate() {
        android.content.res.Configuration config = new android.content.res.Configuration(current.getResources().getConfiguration());
        config.orientation = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        started.remove(current);
        controller.configurationChange(config).visible();
        current = controller.get();
        started.add(current);
        idle();
        return follow();
    }

    /** The home key: the user leaves the app, and the system pauses and stops the screen. */
    public void home() {
        if (started.remove(current)) {
            controller.pause().stop();
        }
        idle();
    }

    /** Lets the app work (up to about a minute) until one of these activities or texts is on the screen. */
    public Activity await(String... any) {
        for (int i = 0; i < 60; i++) {
            for (String what : any) {
                if (current.getClass().getSimpleName().equals(what) || screen().contains(what)) {
                    return current;
                }
            }
            idle();
            follow();
        }
        return current;
    }

    /** Runs a scheduled job as the system does when its time comes; false if none is scheduled. */
    public boolean runJob(int id) throws Exception {
        android.app.job.JobInfo job = ((android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        if (job == null) {
            return false;
        }
        Class<? extends android.app.Service> type = Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class);
        ((android.app.job.JobService) Robolectric.buildService(type).create().get()).onStartJob(null);
        idle();
        follow();
        return true;
    }

    /** A device has a viewer for text files, ahead of the app's own profile import; returns it. */
    public ComponentName textViewer() throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        android.content.IntentFilter texts = new android.content.IntentFilter(Intent.ACTION_VIEW, "text/*");
        texts.addCategory(Intent.CATEGORY_DEFAULT);
        texts.addDataScheme("content");
        texts.setPriority(1);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, texts);
        return viewer;
    }

    /** The system starts the download service the app asked for, which runs the download. */
    public void runDownload() {
        Intent download = shadowOf(app).getNextStartedService();
        while (!download.getComponent().getClassName().endsWith(".FileDownloadService")) {
            download = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(com.cybozu.kunailite.common.FileDownloadService.class, download).create().startCommand(0, 1);
    }

    /** The text of the file that the last started viewer was asked to show. */
    public String openedText() throws Exception {
        try (java.io.InputStream in = app.getContentResolver().openInputStream(others.get(others.size() - 1).getData())) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Lets the main thread, delayed posts (up to a few seconds) and background tasks run. Time
     * passes a frame (16 ms) a step, as on the screen, so a scroll or animation that posts itself
     * again at once (the refresh header's) moves on and ends instead of holding one instant.
     */
    public void idle() {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            frames(12);
            if (current != null) {
                // Drawing a frame lets scrolls and animations move on, as the screen's refresh does.
                draw(current.getWindow().getDecorView(), frame);
            }
        }
        // What is due now runs, up to more than a frame's worth.
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < 200 && !looper.isIdle(); k++) {
            looper.runOneTask();
        }
    }

    /**
     * Taps what the user sees: a button of the dialog on top with this text, the system permission
     * dialog ("allow"/"deny"), or a view of the current screen with this id name, text or icon.
     */
    public Activity tap(String what) {
        if (what.matches("\\w+=.*")) {
            return type(what.substring(0, what.indexOf('=')), what.substring(what.indexOf('=') + 1));
        }
        Dialog dialog = dialog();
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request != null && request != answered && ("allow".equals(what) || "deny".equals(what))) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, "allow".equals(what) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if ("allow".equals(what)) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            boolean found = false;
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = alert.getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && what.equalsIgnoreCase(b.getText().toString())) {
                    b.performClick();
                    found = true;
                    break;
                }
            }
            android.widget.ListView items = alert.getListView();
            for (int i = 0; !found && items != null && i < items.getCount(); i++) {
                // a row of the dialog's item list
                if (what.equalsIgnoreCase(String.valueOf(items.getItemAtPosition(i)))) {
                    items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                    found = true;
                }
            }
            View item = found ? null : find(alert.getWindow().getDecorView(), what);
            if (item != null && item.getParent() instanceof android.widget.AdapterView) {
                // a row of the dialog's list, by the text it shows
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
            } else if (!found) {
                throw new IllegalArgumentException("no dialog button '" + what + "' in: " + screen());
            }
        } else if (popupRow(what) >= 0) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView();
            int position = popupRow(what);
            View rowView = list.getAdapter().getView(position, null, list);
            // A row that takes its own taps gets them, as a finger's touch reaches it first.
            View hit = find(rowView, what);
            while (hit != rowView && !hit.isClickable()) {
                hit = (View) hit.getParent();
            }
            if (hit.isClickable()) {
                hit.performClick();
            } else {
                list.performItemClick(rowView, position, list.getItemIdAtPosition(position));
            }
        } else {
            // a view of the dialog on top (one not built as an alert), else of the screen
            View v = dialog != null ? find(dialog.getWindow().getDecorView(), what) : null;
            v = v != null ? v : find(current.getWindow().getDecorView(), what);
            if (v == null) {
                throw new IllegalArgumentException("nothing to tap named '" + what + "' in: " + screen());
            }
            // A touch goes to the innermost clickable view holding the text, or to the list row.
            View row = v;
            while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof android.widget.AdapterView && !row.isClickable()) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                View target = row.isClickable() ? row : v;
                if (target instanceof android.widget.EditText) {
                    // a touch on a text field gives it the focus, taking it from the one before
                    target.requestFocus();
                }
                target.performClick();
            }
        }
        idle();
        return follow();
    }

    /** Taps the EditText with this id name (of the dialog on top, else of the screen) and types text into it. */
    public Activity type(String id, String text) {
        Dialog dialog = dialog();
        View v = dialog != null ? find(dialog.getWindow().getDecorView(), id) : null;
        v = v != null ? v : find(current.getWindow().getDecorView(), id);
        if (!(v instanceof android.widget.EditText)) {
            throw new IllegalArgumentException("no text field '" + id + "' in: " + screen());
        }
        // As the user taps the field first: it takes the focus from the one before.
        v.requestFocus();
        ((android.widget.EditText) v).setText(text);
        idle();
        return current;
    }

    /**
     * The position of the row with this text in the menu list of a popup showing over the current
     * screen (-2 when no row has it), or -1 without such a popup. The rows are read from the list's
     * adapter, as the popup may take its size from a web view, which has none here.
     */
    private int popupRow(String what) {
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup == null || !popup.isShowing() || !(popup.getContentView() instanceof android.widget.AdapterView)
                || popup.getContentView().getContext() != current) {
            return -1;
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), what) != null) {
                return i;
            }
        }
        return -2;
    }

    private View find(View v, String what) {
        View found = find(v, what, false);
        if (found == null && (found = find(v, what, true)) != null) {
            // Out of sight in a scrolling screen: the user scrolls to it first.
            found.requestRectangleOnScreen(new android.graphics.Rect(0, 0, found.getWidth(), found.getHeight()), true);
            idle();
        }
        return found;
    }

    private View find(View v, String what, boolean scrolled) {
        if (v.getVisibility() != View.VISIBLE || (!scrolled && v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return null;
        }
        if (v.getId() != View.NO_ID && what.equals(name(v))) {
            return v;
        }
        String icon = v instanceof android.widget.ImageView ? drawable((android.widget.ImageView) v) : null;
        if (icon != null && (icon.equals(what) || icon.startsWith(what + "_"))) {
            // a variant of the icon (e.g. with a badge) is tapped by the icon's name too
            return v;
        }
        if (v instanceof TextView && !(v instanceof android.widget.EditText) && what.equalsIgnoreCase(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what, scrolled);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resource name of the image an icon shows (a toolbar icon has no id name), or null. */
    private static String drawable(android.widget.ImageView v) {
        // a toolbar icon loaded in the background is the image view's background
        android.graphics.drawable.Drawable d = v.getDrawable() != null ? v.getDrawable() : v.getBackground();
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return id <= 0 ? null : v.getResources().getResourceEntryName(id);
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /** The newest dialog showing over the current screen, or null. */
    private Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == current) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What the user sees: the activity, the visible texts and, on top, a showing dialog. */
    public String screen() {
        StringBuilder sb = new StringBuilder("[" + current.getClass().getSimpleName() + "]\n");
        texts(current.getWindow().getDecorView(), sb);
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        if (popupRow("") != -1) {
            sb.append("[popup]\n");
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView();
            for (int i = 0; i < list.getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), sb);
            }
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Only what is on the screen: hidden views and pages scrolled out of sight are skipped.
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(v instanceof Button ? "(" + ((TextView) v).getText() + ")" : ((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Saves a PNG of the current screen (and a showing dialog over it) to the screenshot folder. */
    public File png(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Animations (started by a first draw) run to their end and views removed meanwhile go.
        for (int i = 0; i < 3; i++) {
            draw(root, canvas);
            frames(8);
        }
        bitmap.eraseColor(0);
        draw(root, canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            draw(d, canvas);
        }
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /** Draws as the window's refresh does: at the current drawing time, which view animations run on. */
    private static void draw(View root, Canvas canvas) {
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        }
        root.draw(canvas);
    }

    /** Taps a link where a text on the screen shows it (e.g. a URL in a message body): a touch down and up on it. */
    public Activity tapLink(String link) {
        TextView v = linkText(current.getWindow().getDecorView(), link);
        if (v == null) {
            throw new IllegalArgumentException("no link '" + link + "' in: " + screen());
        }
        int at = v.getText().toString().indexOf(link) + 1;
        android.text.Layout layout = v.getLayout();
        int line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + v.getTotalPaddingLeft() - v.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.getTotalPaddingTop() - v.getScrollY();
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return follow();
    }

    private static TextView linkText(View v, String link) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned && ((TextView) v).getText().toString().contains(link)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = linkText(((ViewGroup) v).getChildAt(i), link);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A finger put on the top of the view with this id name and dragged down, as to refresh a
     * list. While the list's header moves (a scroll that posts itself again at once), time passes
     * a frame (16 ms) a step, as on the screen.
     */
    public Activity pull(String id) {
        View v = find(current.getWindow().getDecorView(), id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + 20;
        long t = android.os.SystemClock.uptimeMillis();
        current.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            frames(1);
            current.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        current.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y + 600, 0));
        frames(300);
        return current;
    }

    /** Runs what is due on the main thread, a frame's worth at most, then lets 16 ms pass; count times. */
    private void frames(int count) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < 20 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
            android.os.SystemClock.sleep(16);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
