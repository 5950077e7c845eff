package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import androidx.core.app.h;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.BaseConnectionStep3Custom;
import com.cybozu.kunailite.base.BaseConnectionStep3Dotcom;
import com.cybozu.kunailite.base.BaseConnectionStep3Remote;
import com.cybozu.kunailite.common.bean.CertificateSettings;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.menu.BackLinkConfig;
import com.cybozu.kunailite.menu.BalloonMenuItem;
import com.cybozu.kunailite.menu.BalloonMenuItemType;
import com.cybozu.kunailite.menu.IconType;
import com.cybozu.kunailite.menu.ToolBarConfig;
import com.cybozu.kunailite.menu.ToolBarItem;
import com.cybozu.kunailite.menu.MenuType;
import com.cybozu.kunailite.prefs.KunaiOnlyAppUsageLogger;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.ImageItem;
import com.cybozu.kunailite.ui.toolbar.MarqueeTextItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.webkit.ClientCertificate;
import com.cybozu.kunailite.webkit.KunaiWebChromeClient;
import com.cybozu.kunailite.webkit.KunaiWebView;
import com.cybozu.kunailite.webkit.KunaiWebViewClient;
import com.cybozu.kunailite.webkit.NotificattionInfo;
import com.cybozu.kunailite.webkit.WebUtils;
import com.cybozu.kunailite.webkit.WebViewEventListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides display for the screens encountered within the browser.
 * 
 */
public final class BrowserFragment extends OverflowMenuBase
	implements DownloadListener, WebViewEventListener, DialogInterface.OnClickListener {

	/**
	 * The attempted login count.
	 */
	private int authAttempts;

	/**
	 * The back link configuration.
	 */
	BackLinkConfig backLink;

	/**
	 * The navigation item to go back in WebView.
	 */
	private IconMenuItem backItem;

	private KunaiWebChromeClient chromeClient;

	/**
	 * The customized dialog fragment used to preview comments and allow a user to add a file attachment to the
	 * comment.
	 */
	CommentsDialogFragment commentDialog;

	private ValueCallback fileUploadCallback;

	/**
	 * The navigation item to go forward in WebView.
	 */
	private IconMenuItem forwardItem;

	/**
	 * The URL of the page to load.
	 */
	String homeUrl;

	/**
	 * Flag to indicate a failure occurred while attempting to load the page.
	 */
	private boolean loadFailed;

	/** Loading image. */
	private ImageItem menuBar;

	/**
	 * Handles the messages posted when a page fails to load.
	 */
	private final Handler messageHandler = new MainMessageHandler(this);

	/**
	 * The notification to show once the page has completely loaded.
	 */
	private NotificattionInfo notificationInfo;

	/**
	 * The internal browser widget.
	 */
	KunaiWebView webView;

	private KunaiWebViewClient webViewClient;

	/**
	 * The title displayed in the header.
	 */
	MarqueeTextItem titleHeader;

	/**
	 * The running background task.
	 */
	UrlSubmitTask asyncTask;

	/**
	 * Trims the items of the toolbar back to the fixed ones when more than 6 items are present.
	 */
	final List layoutItems() {
		List items = getItems();
		if (items == null) {
			// Initialize data members.
			items = new ArrayList();
		}

		int dynamicItemCount = items.size();

		if (dynamicItemCount > 6) {
			int stop = dynamicItemCount - 3;
			for (int indexCtr = stop - 1; indexCtr > 2; indexCtr--) {
				// Remove item from the drawer.
				items.remove(indexCtr);
			}
		}

		return items;
	}

	/**
	 * Sets the loading image to display the stop button.
	 */
	final void showCancelButton() {
		menuBar.setImageRes(R.drawable.common_menu_cancel);
		menuBar.setClickListener(new StopLoadingClickListener(this));
	}

	/**
	 * Sets the loading image to display the refresh button.
	 */
	final void showRefreshButton() {
		menuBar.setImageRes(R.drawable.common_menu_refresh);
		menuBar.setClickListener(new WebViewClickListener(this));
	}

	@Override
	public void onDestroy() {
		// Release object resources.
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);

			webView.destroy();
			webView = null;
		}
		webViewClient = null;
		chromeClient = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMenu();
		webView.onResume();
	}

	@Override
	public boolean allowsBackNavigation() {
		if (dismissPopup()) {
			return true;
		}
		if (backLink == null) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return false;
			}
		}
		if (!backLink.isVisible()) {
			return false;
		}
		if (backLink.isSelected() && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (backLink.isChecked()) {
			return false;
		}
		if (h.e(backLink.getUrl())) {
			return false;
		}

		webView.loadUrl(WebUtils.resolveUrl(getActivity(), webView, backLink.getUrl()));

		return true;
	}

	@Override
	public void onReturnToPage() {
		updateBadge();
	}

	/**
	 * Ensures that the Comment popup is no longer visible.
	 * 
	 * @return true, if it was visible before dismissing, otherwise false.
	 */
	public boolean dismissPopup() {
		getItemSpacing();
		if (commentDialog != null) {
			// Remove the popup.
			FragmentTransaction tran = getChildFragmentManager().beginTransaction();
			tran.remove(commentDialog);
			tran.commitAllowingStateLoss();
			commentDialog = null;
			return true;
		}
		return false;
	}

	/**
	 * Cancels the running background task.
	 */
	public void getItemSpacing() {
		if (null != asyncTask) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	/**
	 * Processes click events from various popup dialogs.
	 * 
	 * @param dialog - The dialog that receives the click.
	 * @param which - The button that was clicked (ex. BUTTON_POSITIVE) or the position of the item clicked.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				Intent intent = new Intent();
				h.d(getActivity());
				switch (h.a("kunai_login_info", "connection_new_type", -1, getActivity())) {
					case 1:
						intent.setClass(getActivity(), BaseConnectionStep3Custom.class);
						startActivity(intent);
						break;
					case 2:
					case 3:
						intent.setClass(getActivity(), BaseConnectionStep3Remote.class);
						startActivity(intent);
						break;
					case 4:
						intent.setClass(getActivity(), BaseConnectionStep3Dotcom.class);
						startActivity(intent);
						break;
				}
				break;
			}
			default:
				break;
		}
		dialog.dismiss();
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
		final String mimetype, final long contentLength) {
		WebBackForwardList forwardList = webView.copyBackForwardList();
		int position = forwardList.getCurrentIndex();

		if (position > 0) {
			WebHistoryItem item = forwardList.getItemAtIndex(position - 1);
			titleHeader.setTitle(item.getTitle());
			titleHeader.setSubtitle(item.getUrl());
		}
		KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppDownloadBrowser", "", getActivity());
		WebUtils.downloadFile(getActivity(), url, userAgent, contentDisposition, mimetype, contentLength);
	}

	/**
	 * Setting the initial internal variables of the fragment.
	 * 
	 * @param savedInstanceState - If the fragment is being re-created from a previous saved state, this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			homeUrl = args.getString("HOMEPAGE");
			notificationInfo = args.getParcelable("NOTIF");
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Event fired after the WebView has finished loading.
	 * 
	 * @param view - The current view.
	 * @param url - The URL of the current page.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		showRefreshButton();
		webView.evaluateJavascript("javascript:android=new Object();" + "android.call=function(url){window.location=url};", null);
		webView.evaluateJavascript("javascript:cbGetScreenDefinition()", new StringValueCallback(this));
		backItem.setEnabled(view.canGoBack());
		forwardItem.setEnabled(view.canGoForward());
	}

	/**
	 * Creates a new instance of the fragment containing the internal WebView.
	 * 
	 * @param loadUrl - The URL to be loaded.
	 * @return A new instance of the fragment.
	 */
	public static BrowserFragment newInstance(String loadUrl) {
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		args.putString("HOMEPAGE", loadUrl);
		args.putParcelable("NOTIF", null);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		titleHeader.setTitle(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.webView != null) {
			this.webView.destroy();
		}

		// Inflate the layout for this fragment.
		View browserView = inflater.inflate(R.layout.browser, container, false);
		this.webView = browserView.findViewById(R.id.web);
		return browserView;
	}

	@Override
	public void populateItems(final List arrayItems) {
		arrayItems.add(createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) getActivity()));

		titleHeader = new MarqueeTextItem(getActivity());
		{
			titleHeader.setTitle(webView.getTitle());
			titleHeader.setSubtitle(webView.getUrl());
		}
		arrayItems.add(titleHeader);

		menuBar = new ImageItem(getActivity());
		{
			showCancelButton(); // By default display the stop button.
		}
		arrayItems.add(menuBar);

		BackClickListener backListener = new BackClickListener(this);
		backItem = new IconMenuItem(R.drawable.common_menu_back, backListener, R.string.back);
		{
			backItem.setDisplayMode(9);
			backItem.setEnabled(false);
		}
		arrayItems.add(backItem);

		ForwardClickListener forwardListener = new ForwardClickListener(this);
		forwardItem = new IconMenuItem(R.drawable.common_menu_forward, forwardListener, R.string.browser_forward);
		{
			forwardItem.setDisplayMode(9);
			forwardItem.setEnabled(false);
		}
		arrayItems.add(forwardItem);

		// Implement overflow items.
		UrlClickListener defaultBrowserListener = new UrlClickListener(this);
		MenuEntry defaultBrowser = new IconMenuItem(R.drawable.common_menu_default_browser, defaultBrowserListener,
			R.string.default_browser);
		{
			defaultBrowser.setDisplayMode(9);
		}
		arrayItems.add(defaultBrowser);
	}

	/**
	 * Applies the screen definition reported by the page: the back link and the additional toolbar items.
	 * 
	 * @param fragment - The fragment showing the page.
	 * @param definition - The screen definition in JSON.
	 */
	static void applyScreenDefinition(BrowserFragment fragment, String definition) {
		FragmentActivity activity = fragment.getActivity();
		ToolBarConfig screenDefinition = new ToolBarConfig();
		try {
			JSONObject root = new JSONObject(definition);
			JSONObject backLinkJson;
			if (root.has("BackLink")) {
				backLinkJson = root.getJSONObject("BackLink");
			} else {
				backLinkJson = null;
			}
			if (backLinkJson != null) {
				BackLinkConfig config = new BackLinkConfig();
				config.setUrl(backLinkJson.has("URL") ? backLinkJson.getString("URL") : "");
				config.setVisible(!(backLinkJson.has("Hidden") ? backLinkJson.getBoolean("Hidden") : false));
				config.setSelected(backLinkJson.has("HistoryBack") ? backLinkJson.getBoolean("HistoryBack") : false);
				config.setChecked(backLinkJson.has("BackNotification")
					? backLinkJson.getBoolean("BackNotification") : false);
				screenDefinition.setBackLink(config);
			}
			JSONArray toolBarItems = root.getJSONObject("ToolBar").getJSONArray("ToolBarItems");
			if (toolBarItems != null) {
				ArrayList items = new ArrayList<>();
				for (int i = 0; i < toolBarItems.length(); i++) {
					JSONObject itemJson = toolBarItems.getJSONObject(i);
					ToolBarItem item = new ToolBarItem();
					item.setIconType(IconType.fromCode(itemJson.has("IconType")
						? itemJson.getString("IconType") : "Hidden"));
					item.setMenuType(MenuType.fromLabel(itemJson.has("Type") ? itemJson.getString("Type")
						: "Empty"));
					item.applyUrl(itemJson.has("IconURL") ? itemJson.getString("IconURL") : "", activity);
					item.setUrl(itemJson.has("URL") ? itemJson.getString("URL") : "");
					item.setEnabled(!(itemJson.has("Disable") ? itemJson.getBoolean("Disable") : false));
					item.setIconPath(itemJson.has("Label") ? itemJson.getString("Label") : "");
					if (itemJson.has("BalloonMenu")) {
						JSONObject balloonMenuJson;
						if (itemJson.has("BalloonMenu")) {
							balloonMenuJson = itemJson.getJSONObject("BalloonMenu");
						} else {
							balloonMenuJson = null;
						}
						if (balloonMenuJson != null) {
							JSONArray balloonMenuItems = balloonMenuJson.getJSONArray("BalloonMenuItems");
							if (balloonMenuItems != null) {
								ArrayList menuItems = new ArrayList<>();
								for (int menuIndex = 0; menuIndex < balloonMenuItems.length(); menuIndex++) {
									JSONObject menuItemJson = balloonMenuItems.getJSONObject(menuIndex);
									BalloonMenuItem menuItem = new BalloonMenuItem();
									BalloonMenuItemType.fromLabel(menuItemJson.has("Type")
										? menuItemJson.getString("Type") : "");
									menuItem.setIconType(IconType.fromCode(menuItemJson.has("IconType")
										? menuItemJson.getString("IconType") : "Hideen"));
									menuItem.applyUrl(menuItemJson.has("IconURL")
										? menuItemJson.getString("IconURL") : "", activity);
									menuItem.setLabel(menuItemJson.has("Label") ? menuItemJson.getString("Label") : "");
									menuItem.setUrl(menuItemJson.has("URL") ? menuItemJson.getString("URL") : "");
									menuItems.add(menuItem);
								}
								item.setBalloonItems(menuItems);
							}
						}
					}
					items.add(item);
				}
				screenDefinition.setItems(items);
			}
		} catch (Exception e) {
			Logger.warning(e);
		}
		fragment.backLink = screenDefinition.getBackLink();
		List definedItems = screenDefinition.getItems();
		if (!KunaiCommonUtil.isCollectionEmpty(definedItems)) {
			fragment.setItems(fragment.layoutItems());
			List currentItems = fragment.getItems();
			// Insert the defined items before the last three fixed items.
			for (ToolBarItem item : (List<ToolBarItem>) definedItems) {
				List createdItems = item.buildMenuItems(fragment, fragment.webView);
				currentItems.addAll(currentItems.size() - 3, createdItems);
			}
			fragment.setItems(currentItems);
			fragment.refreshMenu();
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// Tell the fragment that we want to participate in populating
		// the options menu by receiving a call to onCreatOptionsMenu.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		webViewClient = new KunaiWebViewClient();
		chromeClient = new KunaiWebChromeClient();

		chromeClient.setListener(this);
		webViewClient.setListener(this);
		webView.setDownloadListener(this);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);

		if (h.e(homeUrl)) {
			homeUrl = KunaiCommonUtil.convertServiceUrl(new CertificateSettings(getActivity()).getUrl(),
				notificationInfo != null);
		}

		// Synchronize cookies only if the host is the same as the one of the URL that we currently login
		boolean matchedURL = false;
		try {
			ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(getActivity().getApplicationContext());
			String userSettingsUrl = scheduleItem.getRepeatCount() == 0
				? scheduleItem.getAttendees()
				: "https://remote.service.example/";
			// user settings URL
			URL userSettingUrl = new URL(userSettingsUrl);
			// URL to determine
			URL homeUrl2 = new URL(homeUrl);
			matchedURL = userSettingUrl.getHost().equals(homeUrl2.getHost());
		} catch (MalformedURLException urlException) {
			Logger.warning(urlException);
		}

		if (matchedURL) {
			WebUtils.syncCookies(getActivity(), homeUrl, notificationInfo != null);
		}

		webView.loadUrl(homeUrl);
	}

	/**
	 * Handles navigation inside the web view and links with specific Uri schemes.
	 * 
	 * @param view - The WebView that called this method.
	 * @param url - The url to be loaded.
	 * @return true, the current WebView should be used, otherwise false.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean isHandled = false;
		FragmentActivity currentActivity = getActivity();
		// Ignore about scheme except for other.
		if (h.e(url) || !url.startsWith("about:")) {
			final boolean isValid = h.c(url);
			if (isValid) {
				if (h.d(url)) {
					Context currentContext = getActivity();
					String currentUrl = webView.getUrl();
					try {
						ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(currentContext);
						URL targetUrl = null;
						// Get matching URL
						if (scheduleItem.getRepeatCount() == 0) {
							String userSettingsUrl = scheduleItem.getAttendees();
							targetUrl = new URL(userSettingsUrl);
						} else if (scheduleItem.getRepeatCount() == 1
							|| scheduleItem.getRepeatCount() == 2) {
							SharedPreferences sp = currentContext.getSharedPreferences("kunai_login_info", 0);
							int clientCertFlag = sp.getInt("PROFILE_IS_CLIENT_CERT", -1);
							String serviceUrl = KunaiCommonUtil.convertServiceUrl(
								h.a(scheduleItem.getOrganizer(), clientCertFlag == 1,
									scheduleItem.getRepeatCount() == 2), false);
							targetUrl = new URL(serviceUrl);
							String targetUrlStr = targetUrl.getPath();
							if (targetUrlStr.endsWith("/index.csp")) {
								// Drop the trailing "/index.csp" and rebase the path on the remote service URL.
								targetUrlStr = targetUrlStr.substring(targetUrlStr.startsWith("/") ? 1 : 0, targetUrlStr.length() - "/index.csp".length());
								targetUrl = new URL("https://remote.service.example/" + targetUrlStr);
							}
						}
						if (targetUrl != null) {
							URL cururl = new URL(currentUrl);
							// The path for the current page target.
							// Removing extra noise from the URL. We only care about the requested service which is used in the path.
							String targetPath = targetUrl.getPath().toLowerCase(Locale.getDefault());
							if (!h.e(targetPath)) {
								targetPath = targetPath.replace("/index.csp", "").replace("/index", "");
							}
							// 1. Matching scheme between targetUrl and current URL.
							// 2. Matching host between targetUrl and current URL.
							// 3. Matching port between targetUrl and current URL.
							// 4. Matching path between targetUrl (is what we loaded into the object) and the current URL's path.
							isHandled = cururl.getProtocol().toLowerCase(Locale.getDefault()).equalsIgnoreCase(targetUrl.getProtocol()
								.toLowerCase(Locale.getDefault())) && cururl.getHost().toLowerCase(Locale.getDefault()).equalsIgnoreCase(targetUrl.getHost()
								.toLowerCase(Locale.getDefault())) && cururl.getPort() == targetUrl.getPort()
								&& cururl.getPath().toLowerCase(Locale.getDefault()).startsWith(targetPath);
						}
					} catch (Exception e) {
						Logger.warning(e);
					}
					if (isHandled) {
						if (url.length() > 32 && url.substring(0, 33).equalsIgnoreCase(
							"kunai://cybozubrowser/addcomment?")) {
							dismissPopup();
							Map<String, String> param = new HashMap<String, String>();
							if (!h.e(url)) {
								String[] urlArray = url.split("\\?", 2);
								if (urlArray != null && urlArray.length > 1) {
									String[] paramArray = urlArray[1].split("&");
									for (String s : paramArray) {
										String[] strList = s.split("=", 2);
										if (strList != null && strList.length == 2) {
											String key = strList[0];
											String value = strList[1];
											if ("PostURL".equals(key) || "RedirectURL".equals(key)) {
												value = URLDecoder.decode(value);
											}
											param.put(key, value);
										}
									}
								}
							}

							// Make sure that the PostUrl and RedirectUrl point to the current site.
							String currentHost = WebUtils.getHostWithPort(webView.getUrl());
							// PostUrl
							String postUrl = param.get("PostURL");
							String postHost = WebUtils.getHostWithPort(postUrl);
							// RedirectUrl
							String redirectUrl = param.get("RedirectURL");
							String redirectHost = WebUtils.getHostWithPort(redirectUrl);
							if (!postHost.equals(currentHost)) {
								String newPostUrl = postUrl.replace(postHost, currentHost);
								param.put("PostURL", newPostUrl);
							}
							if (!redirectHost.equals(currentHost)) {
								String newRedirectUrl = redirectUrl.replace(redirectHost, currentHost);
								param.put("RedirectURL", newRedirectUrl);
							}

							String lname = h.a("kunai_login_info", "login_name", "", getActivity());
							String lpswd = h.a("kunai_login_info", "password", "", getActivity());
							param.put("_account", lname);
							param.put("_password", lpswd);

							if (param.get("AddAttachment") != null && "True".equalsIgnoreCase(param.get(
								"AddAttachment"))) {
								commentDialog = CommentsDialogFragment.newInstance(new int[] {
									R.string.browser_tab_menu_attach,
									R.string.browser_tab_menu_send,
									R.string.browser_tab_menu_cancel,
								}, 1, null);
								commentDialog.setCallback(new FileChooserListener(this, param));
							} else {
								commentDialog = CommentsDialogFragment.newInstance(new int[] {
									R.string.browser_tab_menu_send,
									R.string.browser_tab_menu_cancel,
								}, 0, null);
								commentDialog.setCallback(new OptionClickListener(this, param));
							}
							// Add the fragment.
							FragmentTransaction tran = getChildFragmentManager().beginTransaction();
							tran.replace(R.id.comments, commentDialog);
							tran.commitAllowingStateLoss();
						}
						return true;
					}
				}
				if (WebUtils.isLoginPath(getActivity(), url)) {
					String finalUrl = WebUtils.getRedirectTarget(url, homeUrl);
					webView.load(finalUrl);
				} else {
					webView.loadUrl(url);
				}
			} else {
				Toast.makeText(currentActivity, R.string.browser_unallowed_scheme, Toast.LENGTH_LONG).show();
			}
			// We've handled the link - do nothing.
			return true;
		}
		return false;
	}

	/**
	 * Displays the page as it is being loaded.
	 * 
	 * @param view - The current view.
	 * @param url - The current URL.
	 * @param favicon - The favicon associated with the page.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		/*
		 * Dismiss the comment popup and reset the toolbar for the new page.
		 */
		dismissPopup();
		backLink = null;
		titleHeader.setSubtitle(url);
		backItem.setEnabled(view.canGoBack());
		forwardItem.setEnabled(view.canGoForward());
		showCancelButton();
		setItems(layoutItems());
		refreshMenu();
	}

	/**
	 * Perform when the progress is changed.
	 * 
	 * @param view - The current view.
	 * @param progress - Ther progress so far from 0 to 100.
	 */
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress == 100) {
			if (null != webView && webView.isShown()) {
				showRefreshButton();
				// Show the notification only if the load process is completely finished.
				if (!loadFailed && (null != notificationInfo)) {
					ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					// Get the current network information
					NetworkInfo networkInfo = cm.getActiveNetworkInfo();
					boolean isNetworkAvailable = (networkInfo != null) ? networkInfo.isAvailable() : false;
					if (isNetworkAvailable) {
						notificationInfo.show(getActivity());
						notificationInfo = null;
					}
				}
				loadFailed = false;
				authAttempts = 0;
			}
		}
	}

	/**
	 * The JavaScript console message listener.
	 * 
	 * @param consoleMessage - The console message.
	 */
	@Override
	public void onConsoleMessage(ConsoleMessage consoleMessage) {
		// Check if we got console message from WebView, which contains failure notification of file load.
		if ((consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) && (consoleMessage.message().toLowerCase().contains("file://"))) {
			Toast.makeText(getActivity(), R.string.browser_unallowed_scheme, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		loadFailed = true;
		if (errorCode == -11) {
			Message msg = new Message();
			msg.what = 4;
			messageHandler.sendMessage(msg);
		}
		return false;
	}

	/**
	 * Proceeds on SSL errors only for the saved direct URL of a custom connection whose "isSelfAuth" setting is 0.
	 * Otherwise the error is reported.
	 *
	 * @param view
	 * @param handler
	 * @param error
	 * @return true when the request was proceeded, otherwise false.
	 */
	@Override
	public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		int connectionNewType = h.a("kunai_login_info", "connection_new_type", -1, getActivity());

		if (1 == connectionNewType) {
			boolean isSelfAuthOff = (h.a("kunai_login_info", "isSelfAuth", 1, getActivity()) == 0);

			String directUrl = h.a("kunai_login_info", "directUrl", "", getActivity());
			String currentUrl = error.getUrl();
			if (isSelfAuthOff && WebUtils.haveSameHost(directUrl, currentUrl)) {
				handler.proceed();
				return true;
			}
		}

		loadFailed = true;
		KunaiException ke = new KunaiException();
		ke.setCode("CBMB_Http_00004");
		KunaiCommonUtil.showKunaiException(getActivity(), ke, false);
		return false;
	}

	/**
	 * Called from KunaiWebViewClient.<br/>
	 * Correspond authentication(Basic authentication) request from server.<br/>
	 * If fewer than 10 attempts were made and the connection is direct, proceed with the saved username and
	 * password.<br/>
	 * Otherwise, return to error.<br/>
	 *
	 * @param view
	 * @param handler
	 * @param host
	 * @param realm
	 * @return handled
	 */
	@Override
	public boolean onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host,
		final String realm) {
		boolean handled = false;

		if (authAttempts < 10) {
			authAttempts++;
			int connectionMode = Integer.parseInt(SettingsCache.settings.get("connectionMode").toString());
			if (connectionMode == 0) {
				String directAddress = h.a("kunai_login_info", "directUrl", "", getActivity());
				String authUser = SettingsCache.authSettings.get("authUser").toString();
				String authPassword = SettingsCache.authSettings.get("authPassword").toString();

				if (h.e(directAddress) || h.e(authUser) || h.e(authPassword)
					|| !WebUtils.isHostOf(host, directAddress)) {
					handled = false;
				} else {
					handled = true;
					handler.proceed(authUser, authPassword);
				}
			}
		}

		if (!handled) {
			loadFailed = true;
		}

		return handled;
	}

	/**
	 * Alert handler.<br/>
	 * If it's a message of JavaScript error, shows simplified alert.
	 *
	 * @param view - view.
	 * @param url - url.
	 * @param message - message.
	 * @param result - result.
	 * @return - boolean
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		boolean handled = false;

		if (!h.e(message) && message.contains("JavaScript Error :") && message.contains("URL  :")
			&& message.contains("Line :")) {
			handled = true;
			result.confirm();
		}

		return handled;
	}

	/**
	 * Opens the requested popup window in the same WebView.
	 *
	 * @param view - view
	 * @param isDialog - isDialog
	 * @param isUserGesture - isUserGesture
	 * @param resultMsg - resultMsg
	 * @return true, if successful
	 */
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
		webViewTransport.setWebView(view);

		resultMsg.sendToTarget();
		return true;
	}

	/**
	 * Respond to request from the file upload.<br/>
	 * Saves the callback and opens a file chooser.<br/>
	 *
	 * @param webView - webView
	 * @param filePathCallback - filePathCallback
	 * @param fileChooserParams - fileChooserParams
	 * @return true, if successful
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback,
		WebChromeClient.FileChooserParams fileChooserParams) {
		fileUploadCallback = filePathCallback;

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, getString(R.string.browser_upload_file_title)), 4);

		return true;
	}

	/**
	 *<pre>
	 * 1. File upload.<br/>
	 * Delivers the files picked up in the chooser.
	 *
	 * 2. Comment attachment.<br/>
	 * Attaches the selected file to the comment popup.
	 * 
	 * 3. Reload.<br/>
	 *</pre>
	 * @param requestCode - The original code used to call this activity.
	 * @param resultCode - The result code. If RESULT_CANCELED the file chooser intent was canceled or
	 *            <pre>
	 *            did not execute.
	 *            If RESULT_OK the intent data is a url to the selected file to upload.
	 *            </pre>
	 * @param data - If resultCode was RESULT_OK, the intent data will have a url to the selected file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4 && fileUploadCallback != null) {
			Uri[] result = null;
			if (resultCode == Activity.RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					result = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						result[i] = uri;
					}
				}
				if (dataString != null) {
					// Single image
					result = new Uri[] {
						Uri.parse(dataString)
					};
				}
			}
			fileUploadCallback.onReceiveValue(result);
			fileUploadCallback = null;
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			String fileName = data.getStringExtra("fileName");
			if (!h.e(fileName)) {
				ExternalFileItem fi = FileUtils.getFileInfo(fileName);
				// Attach the file only if it is accepted.
				if (!MailViewHelper.warnIfTooLarge(fi, getActivity())) {
					if (null != commentDialog) {
						commentDialog.addAttachment(fi);
					}
				}
			}
		} else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			layoutItems();
			showCancelButton();
			webView.reload();
		}
	}

	@Override
	public boolean onReceivedClientCertRequest(WebView view, ClientCertRequest clientCertRequest) {
		CertificateSettings certificateSettings = new CertificateSettings(getActivity());
		String filePath = certificateSettings.getCertificateFile();
		String password = certificateSettings.getCertificatePassword();

		if (!h.e(filePath) && !h.e(password)) {
			ClientCertificate clientCertificate = ClientCertificate.load(filePath, password);
			X509Certificate[] certificates = clientCertificate.certificateChain;
			PrivateKey privateKey = clientCertificate.privateKey;

			if (certificates != null && privateKey != null) {
				clientCertRequest.proceed(privateKey, certificates);
				return true;
			}
		}

		return false;
	}

	@Override
	public void onWebViewReady(WebView view) {}
}
