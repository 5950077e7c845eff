/*
 * Runs a WebView screen for mobile mode. setupContent builds the popup menu entries and computes
 * the mobile index URL from cached connection settings. It attaches KunaiWebViewClient and
 * KunaiWebChromeClient with this activity as their listener, then loads the launching intent's
 * data URI, or else the index URL, through shouldOverrideUrlLoading. Web callbacks come back here
 * to update the URL and title labels, switch the control button between stop and reload, and
 * answer SSL, HTTP auth, client certificate and file chooser requests. The integer "init" in the
 * "kunai_login_info" preferences decides which menu entries appear. setupContent must run before
 * the other callbacks, because it assigns the views and webView they use.
 */
package com.cybozu.kunailite.ui;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.CertificateSettings;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.prefs.MobileViewModeUsageLogger;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.task.ScheduleFetchLauncher;
import com.cybozu.kunailite.webkit.ClientCertificate;
import com.cybozu.kunailite.webkit.KunaiWebChromeClient;
import com.cybozu.kunailite.webkit.KunaiWebView;
import com.cybozu.kunailite.webkit.KunaiWebViewClient;
import com.cybozu.kunailite.webkit.WebUtils;
import com.cybozu.kunailite.webkit.WebViewEventListener;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import helper.ApiParameterWriter;

/**
 * The activity implements each listener itself, so dialog buttons, downloads, web events, the
 * settings button and menu rows all dispatch into this one instance. onClick is overloaded, once
 * for dialog buttons and once for views.
 */
public class MobileModeActivity extends SyncProgressBarActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener, DownloadListener,
        WebViewEventListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Raw list of boxed string resource ids. They are both the rows of the popup menu and the keys
     * switched on in onItemClick. Removal finds the index first and then calls remove(int), which
     * removes by position.
     */
    ArrayList menuItems = new ArrayList();

    /**
     * Pending chooser callback from onShowFileChooser. onActivityResult answers it for request
     * code 4, then clears it so each chooser gets exactly one answer.
     */
    private ValueCallback fileUploadCallback;

    DialogInterface.OnClickListener dialogClickListener = new ConnectionTypeClickListener(
            this);

    KunaiWebView webView;
    private KunaiWebChromeClient webChromeClient;

    private KunaiWebViewClient webViewClient;

    /**
     * Start URL computed in setupContent. shouldOverrideUrlLoading also uses it as the base when
     * rewriting login paths.
     */
    private String httpUrl;

    private TextView urlView;
    private TextView titleView;

    private Button controlButton;
    private Button settingsButton;

    private PopupWindow menuPopup;
    private MenuAdapter menuAdapter;
    private ListView menuListView;

    /**
     * Counts credentials supplied since the last complete load. onReceivedHttpAuthRequest stops
     * answering after 10, and onProgressChanged resets it to 0 when a load reaches 100 percent.
     */
    private int authRetryCount;

    /**
     * Receives the message with what 4 that onReceivedError posts on an SSL handshake failure.
     */
    private final Handler handler = new SslHandshakeHandler(this);

    /**
     * The override does not touch a progress bar. It only re-syncs the menu entries with the
     * stored "init" value.
     */
    @Override
    public void hideProgressBar() {
        initProgressBar();
    }

    /**
     * Shows or hides the sync_alarm entry based on "init". With 4 the entry is removed. With 5 it
     * is added only if ModuleMenuStore reports the schedule resource, and removed otherwise. Any
     * other value leaves the list unchanged. It returns early until setupContent has created the
     * adapter.
     */
    private void initProgressBar() {
        if ((menuItems == null) || (menuAdapter == null)) {
            return;
        }

        SharedPreferences sharedPref = getSharedPreferences(
                "kunai_login_info", Context.MODE_PRIVATE);
        int pref = sharedPref.getInt("init", 0);
        boolean found;
        // indexOf gives -1 when the entry is absent, which guards both the add and the remove
        // below against duplicates and missing rows.
        int index = menuItems.indexOf(R.string.sync_alarm);

        if (pref == 4) {
            if (index != -1) {
                menuItems.remove(index);
                menuAdapter.notifyDataSetChanged();
            }
        } else if (pref == 5) {
            // Any lookup failure is logged and treated as not found, so the entry is removed
            // rather than left showing.
            try {
                found = new ModuleMenuStore(this).existsResource(
                        R.string.app_schedule);
            } catch (Exception e) {
                Logger.warning(e);
                found = false;
            }

            if (found) {
                if (index == -1) {
                    menuItems.add(R.string.sync_alarm);
                    menuAdapter.notifyDataSetChanged();
                }
            } else {
                if (index != -1) {
                    menuItems.remove(index);
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The field is nulled only after a showing popup is dismissed, so the next settings click
     * builds a fresh popup.
     */
    private void dismissMenuPopup() {
        if (this.menuPopup != null && this.menuPopup.isShowing()) {
            this.menuPopup.dismiss();
            this.menuPopup = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 matches the chooser started in onShowFileChooser. If the user cancels,
        // uris stays null, and passing null tells the WebView that no file was chosen.
        if (requestCode == 4 && fileUploadCallback != null) {
            Uri[] uris = null;

            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multi-select result fills the array from ClipData. Because the data string is
                // checked afterwards, a single returned URI replaces that array with a one-element
                // array.
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uris[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }

            // The callback is invoked and then cleared, so the WebView is not answered twice.
            fileUploadCallback.onReceiveValue(uris);
            fileUploadCallback = null;
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            setStopButton();
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only leaves the activity when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Dialog cancel and the negative button both end here. Passing 4 with the "init" key to
        // h.b uses the value initProgressBar treats as hiding the sync alarm entry. The saved end
        // hour is then set to 0.
        androidx.core.app.h.b("kunai_login_info", "init", 4, this);
        ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(this);
        scheduleItem.setEndHour(0);
        KunaiCommonUtil.saveSystemSettings(this, scheduleItem);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The positive button passes 5 for "init", starts a schedule fetch and adds the sync alarm
        // row. The adapter is null-checked because the alarm dialog is shown in setupContent
        // before the adapter exists.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                androidx.core.app.h.b("kunai_login_info", "init", 5, this);
                new ScheduleFetchLauncher(this).execute();
                menuItems.add(R.string.sync_alarm);
                if (this.menuAdapter != null) {
                    this.menuAdapter.notifyDataSetChanged();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                onCancel(dialogInterface);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The popup is dismissed before the configuration change, because its width and offset
        // were measured for the old layout.
        dismissMenuPopup();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The view loads an empty document and drops its history, then is detached from its parent
        // before destroy(). The fields are nulled so nothing keeps the destroyed view or its
        // clients.
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }

        this.webViewClient = null;
        this.webChromeClient = null;

        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // A download does not open a new page, so the labels are set back to the previous history
        // entry when one exists. At index 0 they are left unchanged.
        WebBackForwardList list = this.webView.copyBackForwardList();
        int index = list.getCurrentIndex();
        if (index > 0) {
            WebHistoryItem item = list.getItemAtIndex(index - 1);
            titleView.setText(item.getTitle());
            urlView.setText(item.getUrl());
        }
        WebUtils.downloadFile(this, url, userAgent, contentDisposition, mimetype, contentLength);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The clicked row's resource id picks the action. The popup is dismissed after every row,
        // including rows whose action does nothing.
        switch (((Integer) menuItems.get(position))) {
            case R.string.back_to_sync_mode:
                // Cancels the job with id 10003 and passes 1 for "init" to h.b. It then starts
                // MainActivity with NEW_TASK and CLEAR_TASK, so this screen is dropped from the
                // back stack.
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(10003);
                androidx.core.app.h.b("kunai_login_info", "init", 1, this);
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.string.sync_alarm:
                // A fetch starts only when the download queue has no tasks. When "init" is 2,
                // ContentSyncCallback receives the result.
                if (DownloadQueue.getInstance().isTasksEmpty()) {
                    MobileViewModeUsageLogger.getInstance().record("MobileViewModeSyncAlarm", "", this);
                    int pref = getSharedPreferences("kunai_login_info",
                            Context.MODE_PRIVATE).getInt("init", 0);
                    ScheduleFetchLauncher scheduleFetchLauncher = new ScheduleFetchLauncher(
                            this);
                    if (pref == 2) {
                        scheduleFetchLauncher.setResultListener(new ContentSyncCallback(this));
                    }
                    scheduleFetchLauncher.execute();
                }
                break;
            case R.string.browser_forward:
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                }
                break;
            case R.string.back:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
                break;
            case R.string.module_settings:
                MobileViewModeUsageLogger.getInstance().record("MobileViewModePersonalSetting", "", this);
                Intent intent2 = new Intent(this, MainActivity.class);
                // Opens MainActivity on the "settings" primary module with the sliding menu turned
                // off.
                intent2.putExtra("show_constant_app", (Serializable) ModuleInfo.getPrimaryModules(this).get("settings"));
                intent2.putExtra("SLIDING_MENU_ENABLED", false);
                startActivity(intent2);
                break;
            case R.string.url_copy:
                MobileViewModeUsageLogger.getInstance().record("MobileViewModeCopyURL", "", this);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the current page URL as plain text with an empty label.
                ClipData clip = ClipData.newPlainText("", this.webView.getUrl());
                clipboard.setPrimaryClip(clip);
                break;
            case R.string.default_browser:
                MobileViewModeUsageLogger.getInstance().record("MobileViewModeSafari", "", this);
                LaunchHelper.openInBrowser(this, this.webView.getUrl());
                break;
        }
        dismissMenuPopup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A data URI delivered to the running instance is routed the same way as the URI in
        // setupContent, provided webView already exists and the h.e check on the URI fails.
        if (this.webView != null && intent != null && intent.getData() != null
                && !androidx.core.app.h.e(intent.getData().toString())) {
            shouldOverrideUrlLoading(this.webView, intent.getData().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView's page processing pauses and resumes with the
        // activity.
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    // WebViewEventListener

    @Override
    public void onPageFinished(WebView webView, String url) {
        titleView.setText(url);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Receiving a title means the page content has arrived, so the control button becomes
        // reload.
        setReloadButton();
    }

    // OnClickListener

    @Override
    public void onClick(View view) {
        // Only the settings button opens the menu. Any old popup is closed and the rows are
        // refreshed before the width is measured.
        if (view.getId() == R.id.btn_settings) {
            dismissMenuPopup();
            initProgressBar();
            this.menuPopup = new PopupWindow(this.menuListView);

            this.menuPopup.setTouchable(true);
            this.menuPopup.setFocusable(true);

            ListAdapter adapter = this.menuAdapter;

            int maxWidth = 0;
            View itemView = null;
            int lastItemViewType = 0;
            ViewGroup parent = null;
            // Each row is measured with UNSPECIFIED specs to find its natural width. A row view is
            // reused while the view type stays the same. The throwaway FrameLayout supplies a
            // parent for layout params.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                int itemViewType = adapter.getItemViewType(i);
                if (itemViewType != lastItemViewType) {
                    lastItemViewType = itemViewType;
                    itemView = null;
                }
                if (null == parent) {
                    parent = new FrameLayout(this);
                }

                itemView = adapter.getView(i, itemView, parent);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);

                int itemWidth = itemView.getMeasuredWidth();

                if (itemWidth > maxWidth) {
                    maxWidth = itemWidth;
                }
            }

            // The width is the widest row plus 23dp converted by dpToPx, and the height matches
            // the WebView.
            this.menuPopup.setWidth(maxWidth + KunaiCommonUtil.dpToPx(this, 23));

            this.menuPopup.setHeight(this.webView.getHeight());
            this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            View controler = (View) view.getParent();
            controler.getLocationInWindow(location);
            // The popup is anchored at the top right, offset down by the toolbar's window y plus
            // its height. For example, a toolbar at y 50 that is 96 pixels tall opens the popup at
            // y 146, just below it.
            this.menuPopup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, location[1] + controler.getHeight());
        }
    }

    @Override
    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL error is accepted only when connection_new_type is 1, isSelfAuth is 0 (missing
        // counts as 1), and the failing URL shares a host with the directUrl value from h.a. Any
        // other case shows code CBMB_Http_00004 and returns false.
        int connectionType = this.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt("connection_new_type", -1);
        if (connectionType == 1 && this.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt("isSelfAuth", 1) == 0) {
            String directUrl = androidx.core.app.h.a("kunai_login_info", "directUrl", "", this);
            if (WebUtils.haveSameHost(directUrl, error.getUrl())) {
                handler.proceed();
                return true;
            }
        }
        KunaiException e = new KunaiException();
        e.setCode("CBMB_Http_00004");
        KunaiCommonUtil.showKunaiException(this, e, false);
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // about: URLs return false so the WebView loads them itself. Every other path returns
        // true, meaning this method decides what loads.
        if (!androidx.core.app.h.e(url) && url.startsWith("about:")) {
            return false;

        } else if (androidx.core.app.h.c(url)) {
            // A URL accepted by h.c and not by h.d is loaded here. A login path is first rewritten
            // by getRedirectTarget against httpUrl and loaded through load(). A URL rejected by
            // h.c only shows the unallowed-scheme toast.
            if (!androidx.core.app.h.d(url)) {
                if (WebUtils.isLoginPath(this, url)) {
                    String redirectUrl = WebUtils.getRedirectTarget(url, this.httpUrl);
                    this.webView.load(redirectUrl);
                } else {
                    this.webView.loadUrl(url);
                }
            }
        } else {
            Toast.makeText(this, R.string.browser_unallowed_scheme, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String urlString, Bitmap bitmap) {
        // A new load shows its URL and turns the control button into stop.
        urlView.setText(urlString);
        setStopButton();
    }

    @Override
    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE. It is handed to the handler as message
        // 4, and other errors are only passed through.
        if (errorCode == -11) {
            Message msg = new Message();
            msg.what = 0x4;
            handler.sendMessage(msg);
        }
        return false;
    }

    @Override
    public boolean onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Credentials are supplied only under connection mode 0. The h.e checks on directUrl, user
        // and password must all fail, and the challenging host must belong to directUrl. For
        // example, an 11th challenge before any load completes gets false.
        if (authRetryCount < 10) {
            authRetryCount++;
            int connectionMode = Integer.parseInt(((String) SettingsCache.settings.get("connectionMode")).toString());
            ConnectionType directMode = ConnectionType.DIRECT;
            if (connectionMode == 0) {
                String originalHttpUrl = androidx.core.app.h.a("kunai_login_info", "directUrl", "", this);
                String authUser = ((String) SettingsCache.authSettings.get("authUser")).toString();
                String authPassword = ((String) SettingsCache.authSettings.get("authPassword")).toString();
                if (!androidx.core.app.h.e(originalHttpUrl) && !androidx.core.app.h.e(authUser) && !androidx.core.app.h.e(authPassword)) {
                    if (WebUtils.isHostOf(host, originalHttpUrl)) {
                        handler.proceed(authUser, authPassword);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ######################################
    // WebChromeClient
    // ######################################

    @Override
    public void onConsoleMessage(ConsoleMessage consoleMessage) {
        // コンソールによるローカルファイルへのアクセス
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                String message = consoleMessage.message().toLowerCase();
                if (message.contains("file://")) {
                    Toast.makeText(this, R.string.browser_unallowed_scheme, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A completed load on a visible WebView shows reload and resets authRetryCount, which
        // allows new auth answers.
        if (newProgress == 100 && this.webView != null && this.webView.isShown()) {
            setReloadButton();
            // リロード時のAuth解除
            authRetryCount = 0;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // An alert containing "JavaScript Error :", "URL  :" with two spaces, and "Line :" is
        // confirmed silently and returns true, so no dialog appears. Any other alert returns false
        // for default handling.
        if (!androidx.core.app.h.e(message) && message.contains("JavaScript Error :")) {
            if (message.contains("URL  :") && message.contains("Line :")) {
                result.confirm();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stores the callback and opens a chooser for openable content of any MIME type. The
        // result arrives in onActivityResult as request code 4.
        this.fileUploadCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.browser_upload_file_title)), 4);
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(view);
        resultMsg.sendToTarget();
        return true;
    }

    // ######################################
    // ClientCertificate
    // ######################################
    @Override
    public boolean onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Loads the certificate file and password from CertificateSettings, and proceeds only when
        // both a chain and a private key are present. Any other case returns false.
        CertificateSettings certificateSettings = new CertificateSettings(this);
        String filePath = certificateSettings.getCertificateFile();
        String password = certificateSettings.getCertificatePassword();

        if (!androidx.core.app.h.e(filePath) && !androidx.core.app.h.e(password)) {
            ClientCertificate clientCertificate = ClientCertificate.load(filePath, password);
            X509Certificate[] certificateChain = clientCertificate.certificateChain;
            if (certificateChain != null) {
                PrivateKey privateKey = clientCertificate.privateKey;
                if (privateKey != null) {
                    request.proceed(privateKey, certificateChain);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Required by WebViewEventListener. Nothing is done here.
     */
    @Override
    public void onWebViewReady(WebView webView) {
    }

    /**
     * stop button.
     */
    final void setStopButton() {
        // The click listener is replaced on every switch, so the button only stops while loading
        // and only reloads afterwards.
        this.controlButton.setBackgroundResource(R.drawable.common_menu_cancel);
        this.controlButton.setOnClickListener(new StopLoadingClickListener(this));
    }

    /**
     * reload button.
     */
    final void setReloadButton() {
        this.controlButton.setBackgroundResource(R.drawable.common_menu_refresh);
        this.controlButton.setOnClickListener(new ReloadClickListener(this));
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // When the h.e check on the cached login_name passes, the cache is filled from the saved
        // user settings before connectionMode is read below.
        if (androidx.core.app.h.e((String) SettingsCache.settings.get("login_name"))) {
            ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(this);
            SettingsCache.populate(scheduleItem);
        }

        setContentView(R.layout.mobile_mode);

        // Five entries are always present. "init" then adds more: 2 adds sync alarm and back to
        // sync mode, giving seven rows; 5 adds only sync alarm; 3 shows the alarm dialog, whose
        // answers go to onClick and onCancel.
        this.menuItems.add(R.string.back);
        this.menuItems.add(R.string.browser_forward);
        this.menuItems.add(R.string.default_browser);
        this.menuItems.add(R.string.url_copy);
        this.menuItems.add(R.string.module_settings);

        SharedPreferences sharedPref = getSharedPreferences(
                "kunai_login_info", Context.MODE_PRIVATE);
        int pref = sharedPref.getInt("init", 0);

        // The auto sync job is scheduled on every setup, whatever the value of "init".
        ScheduleUtil.scheduleAutoSyncJob(this);

        switch (pref) {
            case 2:
                sendBroadcast(new Intent(this, ScheduleAlarmService.class));
                this.menuItems.add(R.string.sync_alarm);
                this.menuItems.add(R.string.back_to_sync_mode);
                break;
            case 3:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.common_dialog_attention)
                        .setTitle(R.string.alarm_title)
                        .setMessage(R.string.alarm_info)
                        .setPositiveButton(R.string.alarm_enabled, this)
                        .setNegativeButton(R.string.alarm_disabled, this)
                        .create();
                dialog.setOnCancelListener(this);
                dialog.show();
                break;
            case 5:
                sendBroadcast(new Intent(this, ScheduleAlarmService.class));
                this.menuItems.add(R.string.sync_alarm);
                break;
        }

        // The views exist only after setContentView. The button starts as stop because a load
        // begins at the end of this method.
        this.webView = findViewById(R.id.web);
        this.urlView = findViewById(R.id.url);
        this.titleView = findViewById(R.id.title);
        this.controlButton = findViewById(R.id.btn_ctrl);
        setStopButton();

        this.settingsButton = findViewById(R.id.btn_settings);
        this.settingsButton.setOnClickListener(this);

        this.menuListView = (ListView) getLayoutInflater().inflate(R.layout.mobile_mode_menus, null, false);
        this.menuAdapter = new MenuAdapter(this, null);
        this.menuListView.setAdapter(this.menuAdapter);
        this.menuListView.setOnItemClickListener(this);

        this.webViewClient = new KunaiWebViewClient();
        this.webChromeClient = new KunaiWebChromeClient();
        // Both clients report to this activity before they are attached to the WebView.
        this.webChromeClient.setListener(this);
        this.webViewClient.setListener(this);

        this.webView.setDownloadListener(this);

        this.webView.setWebChromeClient(this.webChromeClient);
        this.webView.setWebViewClient(this.webViewClient);

        int connectionMode = Integer.parseInt((String) SettingsCache.settings.get("connectionMode"));
        ConnectionType directMode = ConnectionType.DIRECT;
        // In mode 0 the owner URL's "/cbpapi/base/api" becomes "/mobile/index", so
        // "a/cbpapi/base/api" turns into "a/mobile/index". Otherwise, the certificate URL is
        // converted and joined with "mobile/index" so exactly one slash separates them, whether or
        // not the URL ended in a slash.
        if (connectionMode == 0) {
            httpUrl = KunaiCommonUtil.loadUserSettings(this).getOwner().replaceAll("/cbpapi/base/api", "/mobile/index");
        } else {
            httpUrl = new CertificateSettings(this).getUrl();
            httpUrl = KunaiCommonUtil.convertServiceUrl(httpUrl, false);
            httpUrl = ApiParameterWriter.concat(httpUrl, httpUrl.endsWith("/") ? "mobile/index" : "/mobile/index");
        }
        String saveUrl = httpUrl;
        // Cookies are synced for the start URL before the first load.
        WebUtils.syncCookies(this, saveUrl, false);

        // A data URI in the launching intent takes priority over the computed index URL.
        if (getIntent() != null && getIntent().getData() != null
                && !androidx.core.app.h.e(getIntent().getData().toString())) {
            shouldOverrideUrlLoading(this.webView, getIntent().getData()
                    .toString());
        } else {
            shouldOverrideUrlLoading(this.webView, httpUrl);
        }
    }
}
