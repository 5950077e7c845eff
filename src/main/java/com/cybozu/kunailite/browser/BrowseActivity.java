/*
 * Hosts an in-app web view that opens a URL taken from the launching intent or, failing that, from
 * the stored remote-service path, and surrounds it with a configurable bottom toolbar, an options
 * menu, a reply input area with file attachments, and client-certificate and HTTP-auth handling.
 * onCreate wires the web view to client, chrome-client, download and click-listener objects, and
 * the static helpers below take the activity as their first argument and either change its fields
 * or post work through the shared Handler. formParams and attachments are filled by showInputArea
 * and onActivityResult and cleared by hideInputArea. pageConfig drives both updateToolBar, which
 * onResume runs on every resume, and onBackPressed.
 */
package com.cybozu.kunailite.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.security.KeyChain;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.browser.form.FormParser;
import com.cybozu.kunailite.browser.webkit.RemoteServiceWebView;
import com.cybozu.kunailite.browser.webkit.RemoteServiceWebViewClient;
import com.cybozu.kunailite.charset.CharsetDetector;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.activity.FileExplorerActivity;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.RemoteService;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.manager.auth.AuthManager;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.ui.popup.PopupMenuHelper;
import com.cybozu.kunailite.common.ui.tabmenu.TabMenuAdapter;
import com.cybozu.kunailite.common.ui.tabmenu.TabMenuItem;
import com.cybozu.kunailite.common.ui.toolbar.ToolBarAdapter;
import com.cybozu.kunailite.common.ui.toolbar.ToolBarEntry;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.common.util.ViewUtils;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.menu.BackLinkConfig;
import com.cybozu.kunailite.menu.IconType;
import com.cybozu.kunailite.menu.MenuType;
import com.cybozu.kunailite.menu.ToolBarConfig;
import com.cybozu.kunailite.menu.ToolBarItem;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseActivity extends BaseActivity {
	protected RemoteServiceWebViewClient webViewClient;
	protected RemoteServiceWebView remoteWebView;
	TextView urlView;
	WebView webView;
	/**
	 * Set true in onCreate and cleared in onPause; onCreate's new-intent branch reopens the
	 * current URL with cookies only while it is set.
	 */
	private boolean resumed;
	boolean reloadPending = false;
	/**
	 * Starts true so the first client-certificate request can prompt; chooseClientCertificate
	 * consumes it when no alias is stored, and the refresh and settings menu items set it again.
	 */
	boolean reloadRequested = true;
	MenuEntry[] items;
	List tabMenuItems;
	List toolBarItems;
	GridView tabMenuGrid;
	AdapterView.OnItemClickListener itemClickListener;
	String savedUrl;
	String lastUrl;
	/**
	 * Form fields parsed by showInputArea, with PostURL and RedirectURL rewritten to the shown
	 * host and _account/_password added; hideInputArea sets it back to null.
	 */
	Map formParams;
	/**
	 * Files picked for the reply; openFileExplorer only starts the picker while this list is
	 * empty, and hideInputArea replaces it with a new empty list.
	 */
	List<ExternalFileItem> attachments;
	ScrollView inputArea;
	EditText inputText;

	/**
	 * Per-page toolbar and back-link settings; while null the toolbar is hidden and the back key
	 * walks the web history.
	 */
	ToolBarConfig pageConfig;
	private GridView toolBar;
	List toolBarEntries;
	RemoteService userSettings;
	String privateKeyAlias;
	PrivateKey clientPrivateKey;
	X509Certificate[] clientCertificates;
	/**
	 * Pending web file-chooser callback, answered and cleared in onActivityResult for request code
	 * 4 so it is invoked at most once.
	 */
	ValueCallback fileChooserCallback;
	/**
	 * Request code for FileExplorerActivity, kept apart from code 4 so onActivityResult can tell
	 * the two results apart.
	 */
	static int fileRequestCode = 5;
	RelativeLayout containerLayout;
	private ToolBarAdapter toolBarAdapter;
	String moduleId;
	String moduleItem;
	String appsModuleId;

	private LinearLayout attachmentLayout;

	/**
	 * Created while the activity is constructed on the main thread, so every task posted through
	 * it runs on the UI thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Set by onNewIntent; onCreate reads it to choose between loading the launch intent and
	 * reopening a URL.
	 */
	private boolean newIntentReceived = false;
	boolean started = true;
	Intent currentIntent;
	/**
	 * Group 1 captures an optional opening quote and the backreference demands the same closing
	 * quote, so both attachment; filename="report.pdf" and ATTACHMENT; FILENAME=report.pdf yield
	 * report.pdf in group 2; other dispositions such as inline do not match.
	 */
	private static final Pattern attachmentNamePattern = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

	private PopupMenuHelper toolBarController;

	/**
	 * Does nothing when the list is empty; otherwise drops the item and rebuilds every attachment
	 * row.
	 */
	static void removeAttachment(BrowseActivity activity, ExternalFileItem attachment) {
		if (!KunaiCommonUtil.isCollectionEmpty(activity.attachments)) {
			activity.attachments.remove(attachment);
			activity.refreshAttachments();
		}
	}

	/**
	 * Posting lets callers on other threads show the message, since the task runs on the handler's
	 * UI thread.
	 */
	static void postShowMessage(BrowseActivity activity, String text) {
		activity.handler.post(new ShowMessageTask(activity, text));
	}

	/**
	 * Answers an HTTP auth challenge with the stored auth user and password, but only in DIRECT
	 * connection mode and only when the page's host equals the stored direct URL's host; otherwise
	 * returns false and leaves the handler untouched.
	 */
	static boolean proceedDirectAuth(BrowseActivity activity, HttpAuthHandler authHandler) {
		// The mode is stored as text and compared with the ordinal of ConnectionType.DIRECT.
		int connectionMode = Integer.parseInt(SettingsCache.settings.get("connectionMode").toString());
		String currentUrl = activity.urlView.getText().toString();
		if (!androidx.core.app.h.e(currentUrl) && connectionMode == ConnectionType.DIRECT.ordinal()) {
			String directUrl = androidx.core.app.h.a("kunai_login_info", "directUrl", "", activity);
			String authUser = SettingsCache.authSettings.get("authUser").toString();
			String authPassword = SettingsCache.authSettings.get("authPassword").toString();
			if (!androidx.core.app.h.e(directUrl) && !androidx.core.app.h.e(authUser)
					&& !androidx.core.app.h.e(authPassword) && isSameHost(currentUrl, directUrl)) {
				authHandler.proceed(authUser, authPassword);
				return true;
			}
		}
		return false;
	}

	static void postLoadUrl(BrowseActivity activity, String text) {
		activity.handler.post(new LoadUrlTask(activity, text));
	}

	static void applyToolBarItems(BrowseActivity activity, MenuEntry[] items) {
		activity.setToolBarItems(items);
	}

	/**
	 * Opens the system key chooser restricted to RSA keys; PrivateKeyAliasCallback receives the
	 * chosen alias.
	 */
	static void chooseClientCertificate(BrowseActivity activity) {
		PrivateKeyAliasCallback callback = new PrivateKeyAliasCallback(activity);
		// without a stored alias the certificate prompt is shown only once per request
		if (activity.privateKeyAlias == null) {
			if (!activity.reloadRequested) {
				return;
			}
			activity.reloadRequested = false;
		}
		// No issuer filter, no host, port -1 and no preselected alias are passed, so the chooser
		// lists every installed RSA key.
		KeyChain.choosePrivateKeyAlias(activity, callback, new String[] { "RSA" }, null, null, -1, null);
	}

	static void postShowError(BrowseActivity activity, String text) {
		activity.handler.post(new ShowErrorTask(activity, text));
	}

	/**
	 * Removes the sync record for the opened module item and refreshes the status-bar
	 * notification, but only when online and the id checks pass.
	 */
	static void markModuleAsRead(BrowseActivity activity) {
		if (!androidx.core.app.h.e(activity.moduleId) && !androidx.core.app.h.e(activity.moduleItem)
				&& ViewUtils.isOnline(activity)) {
			try {
				new RecordSyncRepository(activity).deleteItem(activity.moduleId, activity.moduleItem, activity.appsModuleId);
				NotificationHelper.updateStatusBarNotification(activity);
				activity.moduleId = "";
			} catch (KunaiException ex) {
				// On failure moduleId is left as it was, so a later call tries the delete again.
				Log.w("kunai.error", ex.toString(), ex);
			}
		}
	}

	/**
	 * Parses the page's form data, points it at the host currently shown, adds the stored login,
	 * and opens the reply input area with its tab menu.
	 */
	static void showInputArea(BrowseActivity activity, String formData) {
		activity.formParams = FormParser.parse(formData);
		String currentHost = getHostWithPort(activity.remoteWebView.getUrl());
		String postUrl = (String) activity.formParams.get("PostURL");
		String postHost = getHostWithPort(postUrl);
		String redirectUrl = (String) activity.formParams.get("RedirectURL");
		String redirectHost = getHostWithPort(redirectUrl);
		// post to the host currently shown in the web view
		if (!postHost.equals(currentHost)) {
			String replaced = postUrl.replace(postHost, currentHost);
			activity.formParams.put("PostURL", replaced);
		}
		if (!redirectHost.equals(currentHost)) {
			String replaced = redirectUrl.replace(redirectHost, currentHost);
			activity.formParams.put("RedirectURL", replaced);
		}
		// Stored login name and password travel with the form under the _account and _password
		// keys.
		String loginName = androidx.core.app.h.a("kunai_login_info", "login_name", "",
				activity.getApplicationContext());
		String password = androidx.core.app.h.a("kunai_login_info", "password", "",
				activity.getApplicationContext());
		activity.formParams.put("_account", loginName);
		activity.formParams.put("_password", password);
		activity.refreshAttachments();
		// The tab menu is built only when it is not already visible, so repeated calls while it is
		// open just refresh params and attachment rows.
		if (activity.tabMenuGrid.getVisibility() != View.VISIBLE) {
			activity.tabMenuItems = new ArrayList();
			// With the Attach item the grid gets three columns, otherwise two, since setNumColumns
			// follows the item count.
			if (activity.hasAttachmentOption()) {
				activity.tabMenuItems.add(new TabMenuItem(R.drawable.tab_menu_item_attach_selector,
						R.string.browser_tab_menu_attach));
			}
			activity.tabMenuItems.add(new TabMenuItem(R.drawable.tab_menu_item_send_selector,
					R.string.browser_tab_menu_send));
			activity.tabMenuItems.add(new TabMenuItem(R.drawable.tab_menu_item_cancel_selector,
					R.string.browser_tab_menu_cancel));
			activity.tabMenuGrid.setNumColumns(activity.tabMenuItems.size());
			activity.tabMenuGrid.setAdapter(new TabMenuAdapter(activity.getApplicationContext(), activity.tabMenuItems));
			activity.tabMenuGrid.setVisibility(View.VISIBLE);
			activity.inputText.setVisibility(View.VISIBLE);
			activity.inputArea.setVisibility(View.VISIBLE);
			activity.inputText.requestFocus();
			// Showing the keyboard runs on a Timer thread after a 100 ms delay instead of
			// immediately.
			new Timer().schedule(new ShowKeyboardTask(activity), 100L);
		}
	}

	static void launchScreen(BrowseActivity activity) {
		LaunchHelper.openMainActivity(activity);
	}

	/**
	 * The picked file returns through onActivityResult under fileRequestCode.
	 */
	static void openFileExplorer(BrowseActivity activity) {
		if (KunaiCommonUtil.isCollectionEmpty(activity.attachments)) {
			activity.startActivityForResult(new Intent(activity, FileExplorerActivity.class), fileRequestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse);
		TextView titleTextView = (TextView) this.findViewById(R.id.title);
		urlView = (TextView) this.findViewById(R.id.url);
		ProgressBar titleProgressBar = (ProgressBar) this.findViewById(R.id.browser_title);
		remoteWebView = (RemoteServiceWebView) findViewById(R.id.browser_webview);
		containerLayout = (RelativeLayout) findViewById(R.id.browser_container);
		toolBar = (GridView) findViewById(R.id.browser_tool_bar);
		
		// Stored in the field because onPrepareOptionsMenu asks it whether a page is still
		// loading.
		webViewClient = new BrowseWebViewClient(this, titleProgressBar, titleTextView);
		remoteWebView.setWebChromeClient(new BrowseChromeClient(this, new WebChromeClient()));
		remoteWebView.setWebViewClient(webViewClient);
		remoteWebView.setDownloadListener(new BrowseDownloadListener(this));

		Button backButton = (Button) this.findViewById(R.id.browser_back);
		backButton.setOnClickListener(new BackButtonListener(this));

		this.resumed = true;
		this.tabMenuGrid = (GridView) findViewById(R.id.browser_tabMenu);
		// Kept hidden until showInputArea; onBackPressed treats it being visible as the input area
		// being open.
		this.tabMenuGrid.setVisibility(View.INVISIBLE);
		tabMenuGrid.setOnItemClickListener(new TabMenuClickListener(this));

		inputArea = (ScrollView) findViewById(R.id.browser_input_area);
		inputText = (EditText) findViewById(R.id.browser_input_text);

		attachmentLayout = (LinearLayout) findViewById(R.id.browser_attachment);
		attachments = new ArrayList<ExternalFileItem>();

		inputArea.setVisibility(View.GONE);

		Intent launchIntent = this.getIntent();
		RemoteService userSettings = new RemoteService(getApplicationContext());
		// A first launch loads the intent's URL; otherwise the stored path is opened when the URL
		// bar holds nothing, or the current URL is reopened with cookies while resumed.
		if (!newIntentReceived) {
			loadIntent(launchIntent, userSettings);
		} else {
			boolean isInsideKunai = launchIntent.getBooleanExtra("IS_NEED_TO_CHANGE_IN_KUNAI_MODULE", false);

			if (androidx.core.app.h.e(this.urlView.getText().toString())) {
				// Stored credentials are saved for auth before opening, but only when the stored
				// path is a valid URL and auth is enabled.
				if (URLUtil.isValidUrl(userSettings.getPath()) && userSettings.isAuthEnabled()) {
					AuthManager.saveAuth(this, userSettings.getUserName(), userSettings.getPassword());
				}
				this.remoteWebView.openUrl(this, userSettings, isInsideKunai);
			} else if (resumed) {
				this.remoteWebView.openUrlWithCookies(this, userSettings, this.urlView.getText().toString(),
						isInsideKunai);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 4 is the web file chooser: a cancel or missing data yields null, a pick yields a
		// one-element Uri array, and the callback is dropped afterwards.
		if (requestCode == 4 && fileChooserCallback != null) {
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			fileChooserCallback.onReceiveValue(result == null ? null : new Uri[] { result });
			fileChooserCallback = null;
		}

		// The explorer returns a file name; the file is added only when
		// MailViewHelper.warnIfTooLarge returns false.
		if (requestCode == fileRequestCode && resultCode == RESULT_OK) {
			String fileName = data.getStringExtra("fileName");
			if (!androidx.core.app.h.e(fileName)) {
				ExternalFileItem attachment = FileUtils.getFileInfo(fileName);
				boolean exist = MailViewHelper.warnIfTooLarge(attachment, this);
				if (!exist) {
					attachments.add(attachment);
					refreshAttachments();
				}
			}
		}

	}

	/**
	 * Any parse failure is logged and yields false; hosts are compared with String.equals,
	 * ignoring protocol and port.
	 */
	static boolean isSameHost(String s1, String s2) {
		boolean b = false;
		try {
			URL k1 = new URL(s1);
			URL k2 = new URL(s2);

			if (!androidx.core.app.h.e(k1.getHost()) && k1.getHost().equals(k2.getHost())) {
				b = true;
			}
		} catch (Exception ex) {
			Log.w("kunai.error", ex.toString(), ex);
		}
		return b;
	}

	@Override
	protected final void initPresenter() {
		toolBarController = new PopupMenuHelper(this);
	}

	@Override
	protected final void initListeners() {
	}

	@Override
	protected final void initViews() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.started = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toolbar is rebuilt on every resume, so notification counts and enabled states are
		// read afresh; cookie syncing starts here and stops in onPause.
		reloadPending = false;
		CookieSyncManager.getInstance().startSync();
		updateToolBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu is cleared and rebuilt on each prepare so Stop replaces Refresh while loading
		// and Forward follows the history.
		menu.clear();
		if (webViewClient.isLoading()) {
			menu.add(0, Menu.FIRST + 1, 1, R.string.browser_stop).setIcon(R.drawable.common_menu_cancel);
		} else {
			menu.add(0, Menu.FIRST, 1, R.string.browser_refresh).setIcon(R.drawable.common_menu_refresh);
		}

		MenuItem forwardMenuItem = menu.add(1, Menu.FIRST + 2, 2, R.string.browser_forward);
		forwardMenuItem.setIcon(R.drawable.common_menu_forward);
		forwardMenuItem.setEnabled(this.remoteWebView.canGoForward());

		menu.add(2, Menu.FIRST + 8, 4, R.string.browser_setting).setIcon(
				R.drawable.common_menu_setting);

		// The default-browser item appears only when some activity can handle a browsable
		// text/html VIEW of the current URL; onOptionsItemSelected repeats the check before
		// launching.
		Intent intent = createBrowseIntent(this.remoteWebView.getUrl());
		int criteria = PackageManager.MATCH_DEFAULT_ONLY;
		PackageManager packManager = getApplicationContext().getPackageManager();
		List apps = packManager.queryIntentActivities(intent, criteria);
		if (apps.size() > 0) {
			menu.add(3, Menu.FIRST + 3, 3, R.string.default_browser).setIcon(R.drawable.common_menu_default_browser);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Context context = getApplicationContext();
		RemoteService userSettings = new RemoteService(context);
		// Set before loading so a later onCreate takes its reopen branch.
		this.newIntentReceived = true;
		loadIntent(intent, userSettings);
	}

	private boolean loadIntent(Intent intent, RemoteService userSettings) {
		/* get intent's data */
		String url = "";
		if (intent != null) {
			url = intent.getStringExtra("TRANS_KEY_BROWSER_URL");
			if (intent != null) {
				moduleId = intent.getStringExtra("module_id");
				moduleItem = intent.getStringExtra("module_item");
				appsModuleId = intent.getStringExtra("apps_module_id");
			}
		}

		// Without a URL in the intent the stored remote-service path is used, and it is written
		// into userSettings before openUrl; the method returns true on every path.
		if (androidx.core.app.h.e(url)) {
			RemoteService withUrl = new RemoteService(getApplicationContext());
			url = withUrl.getPath();
		}
		userSettings.setPath(url);
		this.currentIntent = this.getIntent();
		/* reload webView */
		boolean isInsideKunai = intent == null ? false : intent.getBooleanExtra("IS_NEED_TO_CHANGE_IN_KUNAI_MODULE", false);
		this.remoteWebView.openUrl(this, userSettings, isInsideKunai);
		return true;
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open input area and clears its form and attachments.
		if (tabMenuGrid.getVisibility() == View.VISIBLE) {
			hideInputArea();
		} else {
			// Without page settings the web history is walked; at its start the cache is cleared
			// and the activity closes.
			if (pageConfig == null) {
				if (this.remoteWebView.canGoBack()) {
					this.remoteWebView.goBack();
					return;
				}
				this.remoteWebView.clearCache(true);
			} else if (pageConfig.getBackLink() != null && pageConfig.getBackLink().isVisible()) {
				// Back-link order: go back in history when selected and possible, finish when
				// checked inside a module, open the configured URL resolved against the current
				// page, else clear the cache; when a back link is absent or hidden, the activity
				// simply closes.
				BackLinkConfig pageAction = this.pageConfig.getBackLink();
				boolean isInsideKunai = getIntent().getBooleanExtra("IS_NEED_TO_CHANGE_IN_KUNAI_MODULE", false);
				if (pageAction.isSelected() && this.remoteWebView.canGoBack()) {
					this.remoteWebView.goBack();
					return;
				} else if (pageAction.isChecked() && isInsideKunai) {
					// finish is followed by super.onBackPressed below, because this branch does
					// not return.
					finish();
				} else if (!androidx.core.app.h.e(pageAction.getUrl())) {
					String url = pageAction.getUrl();
					Context context = getApplicationContext();
					RemoteService userSettings = new RemoteService(context);
					url = resolveUrl(url);
					this.remoteWebView.openUrlWithCookies(this, userSettings, url, isInsideKunai);
					return;
				} else {
					this.remoteWebView.clearCache(true);
				}
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Ids: FIRST refresh, +1 stop, +2 forward, +3 default browser, +8 settings, matching
		// onPrepareOptionsMenu.
		case Menu.FIRST:
			this.reloadRequested = true;
			this.remoteWebView.reload();
			break;

		case Menu.FIRST + 1:
			remoteWebView.stopLoading();
			break;

		case Menu.FIRST + 2:
			remoteWebView.goForward();
			break;

		case Menu.FIRST + 3:
			Intent intent = createBrowseIntent(this.remoteWebView.getUrl());
			int flag = PackageManager.MATCH_DEFAULT_ONLY;
			PackageManager packManager = getApplicationContext().getPackageManager();
			List apps = packManager.queryIntentActivities(intent, flag);
			if (apps.size() > 0) {
				startActivity(intent);
			}
			break;

		// Settings only re-arms reloadRequested, so the certificate prompt may appear again.
		case Menu.FIRST + 8:
			this.reloadRequested = true;
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Prefers the Content-Disposition filename, re-decoded with a detected charset, and falls back
	 * to the last path segment of the URL.
	 */
	static String resolveFileName(String url, String contentDisposition) {
		String fileName = null;

		if (contentDisposition != null) {
			fileName = parseAttachmentName(contentDisposition);

			if (fileName != null) {
				try {
					final CharsetDetector charsetKnowledge = new CharsetDetector();
					// The header text is turned back into raw bytes through ISO-8859-1 so the
					// detector sees the original byte values.
					byte[] bytes = fileName.getBytes("ISO8859-1");
					String charset = charsetKnowledge.detect(bytes);

					// undetected: prefer Shift_JIS or GB2312 among the candidates, else UTF-8
					if (charset == null) {
						charset = "UTF-8";
						
						for (String familyCharset : charsetKnowledge.probableCharsets) {
							if (familyCharset.equalsIgnoreCase("shift_jis")
									|| familyCharset
											.equalsIgnoreCase("gb2312")) {
								charset = familyCharset;
								break;
							}
						}
					}

					fileName = new String(bytes, charset);
				} catch (Exception ex) {
					Log.w("kunai.error", ex.toString(), ex);
					fileName = null;
				}
			}
		}

		// Any detection or decoding failure also lands here, since the catch sets fileName to
		// null.
		if (fileName == null) {
			int beginIndex = url.lastIndexOf("/") + 1;
			int endIndex;
			endIndex = url.lastIndexOf("?");
			if (endIndex < beginIndex) {
				endIndex = url.length();
			}

			fileName = url.substring(beginIndex, endIndex);
		}

		// The chosen name is URL-decoded as the final step, so %20 in either source becomes a
		// space.
		return URLDecoder.decode(androidx.core.app.h.b(fileName));
	}

	/**
	 * find() scans the whole header and the pattern is anchored at its end; returns null when
	 * there is no match.
	 */
	private static String parseAttachmentName(String contentDisposition) {
		String parsedName = null;

		try {
			Matcher matcher = attachmentNamePattern.matcher(contentDisposition);
			if (matcher.find()) {
				parsedName = matcher.group(2);
			}
		} catch (IllegalStateException ex) {
			Log.w("kunai.error", ex.toString(), ex);
		}

		return parsedName;
	}

	/**
	 * A null URL gives an intent without data; the same intent is used both to test for and to
	 * launch a browser.
	 */
	private static Intent createBrowseIntent(String url) {
		Uri uri = url != null ? Uri.parse(url) : null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "text/html");
		intent.addCategory("android.intent.category.BROWSABLE");
		return intent;
	}

	/**
	 * Builds the bottom toolbar from pageConfig: a home entry first, then one entry for each
	 * visible Link or BalloonMenu item, then padding to at least five columns.
	 */
	final void updateToolBar() {
		if (pageConfig != null) {
			toolBar.setVisibility(View.VISIBLE);
			toolBarItems = new ArrayList();
			List tempItems = this.pageConfig.getItems();
			toolBarEntries = new ArrayList();
			toolBarAdapter = new ToolBarAdapter(this, toolBarEntries);
			// The home entry sits at index 0 of toolBarEntries with no counterpart in
			// toolBarItems, so entry i matches item i-1 until padding is added.
			ToolBarEntry homeEntry = new ToolBarEntry(R.drawable.common_tool_home, 0, true);
			toolBarEntries.add(homeEntry);
			if (!KunaiCommonUtil.isCollectionEmpty(tempItems)) {
				for (ToolBarItem item : (List<ToolBarItem>) tempItems) {
					if (!item.getIconType().equals(IconType.Hidden)
							&& (item.getType().equals(MenuType.Link)
									|| item.getType().equals(MenuType.BalloonMenu))) {
						boolean b;
						if (!item.isDisabled()) {
							b = true;
						} else {
							b = false;
						}
						int unreadMessageCount = 0;
						// Notification links get an unread count and stay enabled only if the item
						// is enabled, the filter has a stored request, push is on for it and the
						// app-wide notification resource exists.
						if (item.getUrl().startsWith(
								"kunai://Notification?filter=")) {
							// get unread count
							ModuleMenuStore requestStore = new ModuleMenuStore(
									this);
							List addressTitles = new ArrayList();
							try {
								addressTitles = requestStore.listAll();
								// The text after a fixed 27-character offset is matched against
								// stored titles by containment in either direction; the first hit
								// becomes the item's filter key.
								String url2 = item.getUrl().substring(27);

								for (String title3 : (List<String>) addressTitles) {
									if (url2.contains(title3)
											|| title3.contains(url2)
											|| title3.equals(url2)) {
										item.setFilterKey(title3);
										break;
									}
								}

								RecordSyncRepository store = new RecordSyncRepository(this);
								unreadMessageCount = store.getCount(item
										.getFilterKey());

								boolean hasRequest = requestStore
										.hasItem(item.getFilterKey());
								boolean allPushOn = new ModuleMenuStore(
										this).isEnabledFor(item.getFilterKey());
								boolean appAllPushOn = new NotificationCounter(
										this.getApplicationContext())
										.existsResource(R.string.app_notification);
								// If any lookup throws, the count stays 0 and the enabled flag
								// keeps its value from isDisabled.
								if (b && hasRequest && allPushOn && appAllPushOn) {
									b = true;
								} else {
									b = false;
								}
							} catch (KunaiException ex) {
								Log.w("kunai.error", ex.toString(), ex);
							}
						}

						if (item.hasCustomIcon()) {
							ToolBarEntry bp = new ToolBarEntry(item.getCustomIcon(), unreadMessageCount, b);
							toolBarEntries.add(bp);
						} else {
							ToolBarEntry bp = new ToolBarEntry(item.getIconType().getIconRes(), unreadMessageCount, b);
							toolBarEntries.add(bp);
						}
						toolBarItems.add(item);
					}
				}
			}

			// With one to three items ending in a balloon menu, blanks are inserted ahead of it so
			// it lands in the last column. Example: items [A, B] with B a balloon give three
			// entries, n = 2, and after the loop items are [A, blank, blank, B] and entries [home,
			// A, blank, blank, B].
			if (toolBarItems.size() < 4 && toolBarItems.size() > 0) {
				ToolBarItem temp = (ToolBarItem) toolBarItems.get(toolBarItems.size() - 1);
				if (temp != null && temp.getType() == MenuType.BalloonMenu) {
					int n = 5 - toolBarEntries.size();
					if (n > 0) {
						for (int i = 0; i < n; i++) {
							toolBarItems.add(toolBarEntries.size() - 2, new ToolBarItem());
							toolBarEntries.add(toolBarEntries.size() - 1, new ToolBarEntry());
						}
					}
				}
			}

			// Remaining padding appends blank entries only, so a toolbar always has at least five
			// columns and more when there are more items.
			int n = 5 - toolBarEntries.size();
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					toolBarEntries.add(new ToolBarEntry());
				}
			}

			// The column count follows the entries, keeping one cell per entry.
			toolBar.setNumColumns(toolBarEntries.size());
			toolBar.setAdapter(toolBarAdapter);
			toolBar.setOnItemClickListener(new ToolBarClickListener(this));
		} else {
			toolBar.setVisibility(View.GONE);
			toolBarItems = new ArrayList();
		}
	}

	private void setToolBarItems(MenuEntry[] items) {
		this.toolBarController.show(this.toolBar, items);
	}

	/**
	 * Rebuilds every row from the list: each shows the label and size in kilobytes and has a
	 * delete button wired to remove that attachment.
	 */
	final void refreshAttachments() {
		attachmentLayout.removeAllViews();
		if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
			for (ExternalFileItem attachment : attachments) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View view = inflater.inflate(R.layout.common_follow_attachment_item, null);
				TextView attachmentName = (TextView) view.findViewById(R.id.common_follow_attachment_name);
				TextView attachmentSize = (TextView) view.findViewById(R.id.common_follow_attachment_size);
				Button deleBtn = (Button) view.findViewById(R.id.common_follow_delete_btn);
				attachmentSize.setText(String.valueOf(String.format(getApplicationContext().getString(R.string.ms_detail_follow_size),
						KunaiCommonUtil.formatKilobytes(attachment.getSize()))));
				attachmentName.setText(attachment.getLabel());
				deleBtn.setTag(attachment);
				deleBtn.setOnClickListener(new DeleteAttachmentListener(this, attachment));
				attachmentLayout.addView(view);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a showing popup is re-shown, with its current items, after a configuration change.
		boolean hasToolBar = this.toolBarController.isShowing();
		if (!hasToolBar)
			return;

		MenuEntry[] items = null;
		items = toolBarController.getItems();
		setToolBarItems(items);
	}
	
	@Override
	protected final void loadData() {    
	}

	/**
	 * Resolves a link against the current page's protocol, host and port; URLs starting with
	 * javascript are returned unchanged, and on a MalformedURLException the url as it stood at
	 * that point is returned.
	 */
	final String resolveUrl(String url) {
		try {
			URL currentUrl = new URL(this.remoteWebView.getUrl());
			if (!url.startsWith("javascript")) {
				if ("Office".equals(androidx.core.app.h.b("kunai_system_setting",
						"product", "", this))) {
					// When the stored product setting matches the checked value, url replaces the
					// last segment of the current file: /a/b/c.cgi?x=1 with d.cgi becomes
					// /a/b/d.cgi, the trailing slash from the join being deleted.
					String[] files = currentUrl.getFile().split("/");
					files[files.length - 1] = url;
					StringBuffer filePath = new StringBuffer();

					for (String subFile : files) {
						filePath.append(subFile);
						filePath.append("/");
					}
					filePath.deleteCharAt(filePath.length() - 1);
					url = filePath.toString();
				}
				// A port of -1 from the current URL carries over, so the default port stays
				// implicit.
				url = new URL(currentUrl.getProtocol(), currentUrl.getHost(),
						currentUrl.getPort(), url).toString();
			}
		} catch (MalformedURLException ex) {
			Log.w("kunai.error", ex.toString(), ex);
		}

		return url;
	}

	static String getHostWithPort(String url) {
		String ret;
		try {
			URL newUrl = new URL(url);
			int port = newUrl.getPort();
			ret = newUrl.getHost();
			if (port != -1) {
				ret += ":";
				ret += port;
			}
		} catch (MalformedURLException ex) {
			Log.w("kunai.error", ex.toString(), ex);
			ret = url;
		}
		return ret;
	}

	/**
	 * Reverses showInputArea: hides the keyboard, drops form params, attachments and typed text,
	 * and sets the input views to GONE.
	 */
	final void hideInputArea() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		formParams = null;
		attachments = new ArrayList<ExternalFileItem>();
		inputText.setText("");

		tabMenuGrid.setVisibility(View.GONE);
		inputText.setVisibility(View.GONE);
		inputArea.setVisibility(View.GONE);
	}

	/**
	 * True only when the form's AddAttachment value equals True, ignoring case.
	 */
	final boolean hasAttachmentOption() {
		if (formParams != null && formParams.get("AddAttachment") != null && "True".equalsIgnoreCase((String) formParams.get("AddAttachment"))) {
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		// After closing, expired and session cookies are removed and the cookie store synced, so a
		// session does not outlive the activity.
		super.finish();
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Returns each certificate's encoded form in the same order; an empty array yields an empty
	 * result, and the first encoding failure is thrown to the caller.
	 */
	public static byte[][] getCertificateBytes(Certificate[] certificates)
			throws CertificateEncodingException {
		byte[][] encoded = new byte[certificates.length][];
		for (int i = 0; i < certificates.length; i++) {
			encoded[i] = certificates[i].getEncoded();
		}
		return encoded;
	}
}
