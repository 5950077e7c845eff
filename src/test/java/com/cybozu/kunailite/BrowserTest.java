package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The in-app browser, web pages and mobile-view mode against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowserTest {

    @org.junit.Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Installed from the app store, as the mobile-view row asks.
        org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.cybozu.kunailite", "com.android.vending");
        // Tests named cloud… run on a cloud account, in mobile-view mode.
        boolean cloud = test.getMethodName().startsWith("cloud");
        server = cloud ? StubServer.start(0, "cloud") : StubServer.start(0);
        app = cloud ? Connected.cloudMobile(server, "alice") : Connected.synced(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView web() {
        return app.current.findViewById(R.id.web);
    }

    private String url() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** What the web view would fetch for the app's page: the page with the cookies the app gave it. */
    private String fetch(String url) throws Exception {
        // A cloud host is reached through the stand-in as the proxy.
        HttpURLConnection c = (HttpURLConnection) (url.startsWith(server.baseUrl()) ? new URL(url).openConnection(java.net.Proxy.NO_PROXY) : new URL(url).openConnection());
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The web view's part in loading a page the app asked for: its history entry and the page events. */
    private void loaded(String url) {
        WebViewClient client = shadowOf(web()).getWebViewClient();
        shadowOf(web()).pushEntryToHistory(url);
        client.onPageStarted(web(), url, null);
        client.onPageFinished(web(), url);
        app.idle();
    }

    /**
     * A web module from the menu opens its server page with the session cookie; a link
     * loads in place, back goes to the page before and forward to the link again, reload and stop work, a non-http
     * link is refused, and a file the page offers is saved under the name the server gives.
     */
    @Test
    public void webModuleOpensInTheBrowser() throws Exception {
        app.tap("ic_drawer");
        app.tap("Bulletin board");
        String home = server.baseUrl() + "/g/bulletin/index";
        assertEquals(home, url());
        String page = fetch(home);
        assertTrue(page, page.startsWith("200 ") && page.contains("Alice Adams: /g/bulletin/index"));
        loaded(home);
        WebViewClient client = shadowOf(web()).getWebViewClient();
        String link = server.baseUrl() + "/g/schedule/view?event=100";
        assertTrue(client.shouldOverrideUrlLoading(web(), link));
        assertEquals(link, url());
        loaded(link);
        app.tap("common_menu_refresh");
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        app.tap("browser_tool_popupmenu");
        app.tap("Back");
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        // The page before loads again: its load can be stopped, and forward goes to the link's page.
        client.onPageStarted(web(), home, null);
        app.idle();
        app.tap("common_menu_cancel");
        app.tap("common_menu_refresh");
        assertEquals(2, shadowOf(web()).getReloadInvocations());
        app.tap("browser_tool_popupmenu");
        app.tap("Forward");
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
        assertTrue(client.shouldOverrideUrlLoading(web(), "ftp://example.com/file"));
        assertEquals(app.app.getString(R.string.browser_unallowed_scheme), ShadowToast.getTextOfLatestToast());

        page = fetch(link);
        assertTrue(page, page.contains("agenda.txt"));
        String file = server.baseUrl() + "/g/file/download?id=900";
        HttpURLConnection c = (HttpURLConnection) new URL(file).openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(file));
        shadowOf(web()).getDownloadListener().onDownloadStart(file, "Mozilla/5.0", c.getHeaderField("Content-Disposition"),
                c.getContentType(), c.getContentLengthLong());
        app.idle();
        // The system starts the download service the app asked for.
        org.robolectric.Robolectric.buildService(com.cybozu.kunailite.common.FileDownloadService.class,
                shadowOf(app.app).getNextStartedService()).create().startCommand(0, 1);
        app.idle();
        java.util.List<java.nio.file.Path> saved = new java.util.ArrayList<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new java.io.File(com.cybozu.kunailite.common.util.FileUtils.storageRoot).toPath())) {
            files.filter(f -> f.getFileName().toString().equals("agenda.txt")).forEach(saved::add);
        }
        assertEquals(1, saved.size());
        assertEquals("1. Goals\n2. Schedule\n3. Budget", java.nio.file.Files.readString(saved.get(0)));
    }

    /**
     * Mobile-view mode opens the server's mobile home with the session cookie; its menu
     * copies the URL and opens the personal settings; a form's upload gets the chosen file.
     */
    @Test
    public void mobileModeAndItsMenu() throws Exception {
        app.tap("ic_drawer");
        app.tap("Mobile mode");
        String home = server.baseUrl() + "/g/mobile/index";
        assertEquals(home, url());
        String page = fetch(home);
        assertTrue(page, page.startsWith("200 ") && page.contains("Alice Adams: /g/mobile/index"));
        loaded(home);
        // A form's file field opens the chooser, and the file chosen there reaches the page.
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        assertTrue(shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), v -> chosen[0] = (android.net.Uri[]) v, null));
        android.net.Uri pick = android.net.Uri.parse("content://media/external/file/7");
        shadowOf(app.current).receiveResult(new android.content.Intent(android.content.Intent.ACTION_CHOOSER), android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(pick));
        assertEquals(pick, chosen[0][0]);
        app.tap("btn_settings");
        assertTrue(app.screen(), app.screen().endsWith("[popup]\n  Back\n  Forward\n  Open in browser\n  Copy URL\n  Settings\n"
                + "  Sync alarms\n  Back to sync mode\n"));
        app.tap("Copy URL");
        assertEquals(home, ((android.content.ClipboardManager) app.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        app.tap("btn_settings");
        app.tap("Settings");
        assertTrue(app.screen(), app.screen().contains("Personal settings\n  Account\n  Connection settings\n  Alice Adams"));
        app.back();
        assertEquals("MobileModeActivity", app.current.getClass().getSimpleName());
    }

    /**
     * A page's comment link opens the app's comment form; the comment is posted to the page's
     * server with the login, and the page, reloaded, shows it.
     */
    @Test
    public void commentFromAPage() throws Exception {
        app.tap("ic_drawer");
        app.tap("Bulletin board");
        loaded(url());
        WebViewClient client = shadowOf(web()).getWebViewClient();
        String link = server.url() + "/schedule/view?event=100";
        assertTrue(client.shouldOverrideUrlLoading(web(), link));
        loaded(link);
        String page = fetch(link);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(kunai://[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        assertTrue(client.shouldOverrideUrlLoading(web(), m.group(1).replace("&amp;", "&")));
        app.idle();
        app.tap("text=Looks good");
        app.tap("Send");
        // RedirectURL is the page itself: it reloads.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        page = fetch(link);
        assertTrue(page, page.contains("Alice Adams: Looks good"));
        // The server no longer takes the stored login: its error answer shows in the app's error dialog.
        server.put("user id=1 password=changed");
        assertTrue(client.shouldOverrideUrlLoading(web(), m.group(1).replace("&amp;", "&")));
        app.idle();
        app.tap("text=Once more");
        app.tap("Send");
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  Error\n  The request could not be accepted.\n  Error code:\n  GRN_CMMN_00105"));
    }

    /** A link in a message body opens in the in-app browser over the message; back comes back to the message. */
    @Test
    public void linkInAMessageOpensInTheBrowser() {
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("Received");
        app.tap("Links");
        app.tap("Sync this folder");
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
        app.tap("Useful links");
        app.tapLink("http://example.com/guide");
        assertEquals("http://example.com/guide", url());
        app.back();
        assertEquals(null, web());
        assertTrue(app.screen(), app.screen().contains("The user guide: http://example.com/guide\n"));
    }

    /**
     * A web page (in mobile-view mode's web view): on a cloud account, when the web session is gone the server's login page
     * makes the app log in again by itself and load the page that was asked for.
     */
    @Test
    public void cloudLoginPageLogsInAgain() throws Exception {
        String home = url();
        loaded(home);
        String target = new URL(new URL(home), "/g/schedule/view?event=100").toString();
        CookieManager.getInstance().removeAllCookies(null);
        String page = fetch(target);
        assertTrue(page, page.startsWith("302 "));
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setInstanceFollowRedirects(false);
        String login = new URL(new URL(target), c.getHeaderField("Location")).toString();
        assertTrue(login, shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), login));
        for (int i = 0; i < 30 && !target.equals(url()); i++) {
            app.idle();
        }
        assertEquals(target, url());
        page = fetch(target);
        assertTrue(page, page.startsWith("200 ") && page.contains("Project kickoff"));
    }
}
