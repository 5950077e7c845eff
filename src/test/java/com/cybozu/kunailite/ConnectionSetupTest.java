/*
 * Drives the app's connection wizard from its first screen against StubServer instances, and
 * checks which screens open, which messages show and which settings are written. setUp walks the
 * opening screens to BaseConnectionStep1, and each test goes on from there, mostly through toLogin
 * and then login; setUpAndSync adds the first download. The server field is shared by setUp,
 * tearDown and the tests. Tests that need another kind of server (tls, cloud) stop it and start a
 * replacement. Settings are checked in two stores: kunai_login_info_temp right after login, and
 * kunai_login_info after a sync.
 */
package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.ui.MobileModeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;

import stub.server.StubServer;

/** Connection setup from the app's start against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
public class ConnectionSetupTest {

    /**
     * Tests that restart the server with other options reassign this field, so tearDown stops
     * whichever server is current; servers a test starts in a local variable are stopped by that
     * test.
     */
    private StubServer server;
    private AppDriver app;

    /**
     * The taps run in order from the first screen to BaseConnectionStep1. The closing assertion
     * makes any change to that path fail here, rather than somewhere inside a test.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppDriver.useStandIn(server);
        app = new AppDriver();
        app.start();
        for (String t : "allow,UUID,img_next,img_next,img_next,ok_bt,bs_btn_ok".split(",")) {
            app.tap(t);
        }
        assertScreen("BaseConnectionStep1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The failure message is the whole screen dump, so a failed check shows what was on screen.
     * The comparison uses the current activity's simple class name, e.g.
     * "BaseConnectionStep3Custom".
     */
    private void assertScreen(String activity) {
        assertEquals(app.screen(), activity, app.current.getClass().getSimpleName());
    }

    /**
     * A plain substring test on the screen dump, so a code such as "FW00007" matches inside a
     * longer dialog text.
     */
    private void assertShows(String text) {
        assertTrue(app.screen(), app.screen().contains(text));
    }

    /** Setting, as the app reads it (decrypted). */
    private String stored(String prefs, String key) {
        return h.a(prefs, key, "", app.app);
    }

    /** "Connect to my server", the URL, to the login screen. */
    private void toLogin(String url) {
        // A tap written as "id=value" fills that field, so the URL is typed between the two next
        // taps; an empty url is typed as well and meets the app's validation.
        app.tap("bs_btn_next");
        app.tap("bs_url=" + url);
        app.tap("bs_btn_next");
    }

    /** Login: screen is the id prefix of the step-3 screen (conn3cus, conn3dotcom, conn3remote). */
    private void login(String screen, String user, String password) {
        // Field ids are built from the prefix: for example, screen "conn3cus" gives
        // conn3cus_editText_user, conn3cus_editText_user_pwd and conn3cus_btn_next.
        app.tap(screen + "_editText_user=" + user);
        app.tap(screen + "_editText_user_pwd=" + password);
        app.tap(screen + "_btn_next");
    }

    /** An on-premise account set up and its first download run (to the main screen, or stopped by an error). */
    private void setUpAndSync(String user) {
        // Uses the current server's URL and the login as the password. The await with two texts
        // returns once either one shows, so callers must check the screen themselves when the sync
        // can stop on an error.
        toLogin(server.url());
        login("conn3cus", user, user);
        app.await("KunaiInitActivity");
        app.tap("btn_next");
        app.await("MainActivity", "(Start synchronisation)");
    }

    @Test
    public void onPremiseSetupSavesLoginAndOpensInit() {
        // An on-premise URL leads to BaseConnectionStep3Custom. After login only the temporary
        // settings are checked, because the committed ones are written after the first sync (see
        // changeConnectionLater).
        toLogin(server.url());
        assertScreen("BaseConnectionStep3Custom");
        login("conn3cus", "alice", "alice");
        assertScreen("KunaiInitActivity");
        assertEquals("1", stored("kunai_login_info_temp", "userId"));
        assertEquals("alice", stored("kunai_login_info_temp", "login_name"));
        // The default 0 differs from the expected 1, so a missing key fails the assertion instead
        // of passing by its default.
        assertEquals(1, h.a("kunai_login_info_temp", "connection_new_type", 0, app.app));
    }

    /** Leaving the app on step 2 records the setup abandoned there; going on to step 3 (and back) records nothing. */
    @Test
    public void leavingTheSetupIsCounted() {
        // toLogin ends on step 3, so one back returns to step 2. The usage log must still be empty
        // there; only leaving with home writes a key.
        toLogin(server.url());
        app.back();
        assertScreen("BaseConnectionStep2");
        android.content.SharedPreferences usage = app.app.getSharedPreferences("ConnectionSettingUsageLog", 0);
        assertTrue(usage.getAll().toString(), usage.getAll().isEmpty());
        app.home();
        assertEquals(java.util.Collections.singleton("ConnectionSettingResignAtStep2"), usage.getAll().keySet());
    }

    @Test
    public void setupErrorsAreShownAndNothingIsSaved() {
        // Three failures in a row, none of which may save a login: an empty URL fails validation,
        // a port written with a leading "x" is rejected, and a wrong password is refused by the
        // server.
        toLogin("");
        assertShows("cbmb_validation_00001");
        app.tap("OK");
        app.tap("bs_url=http://127.0.0.1:x" + server.port() + "/g/grn.cgi");
        app.tap("bs_btn_next");
        login("conn3cus", "alice", "alice");
        assertShows("cbmb_base_99999");
        app.tap("OK");
        app.back();
        app.tap("bs_url=" + server.url());
        app.tap("bs_btn_next");
        login("conn3cus", "alice", "wrong");
        assertShows("FW00007");
        assertScreen("BaseConnectionStep3Custom");
        assertEquals("", stored("kunai_login_info_temp", "userId"));
        app.tap("OK");
        // After OK, the three backs go from step 3 to step 2, to step 1 and out of the app, which
        // finishes because no account was set up.
        app.back();
        app.back();
        app.back();
        assertTrue("the app closes when nothing was set up", app.current.isFinishing());
    }

    @Test
    public void basicAuthAndServerCertificate() throws Exception {
        // Started with "basic=web:secret", this server answers 401 to wrong credentials. The check
        // box is asserted before anything is typed, so the app must have found the basic
        // authentication on its own when step 3 opened.
        StubServer basic = StubServer.start(0, "basic=web:secret");
        toLogin(basic.url());
        assertTrue("Basic authentication detected", ((android.widget.CheckBox) app.current.findViewById(R.id.conn3cus_cbx_basic_auth)).isChecked());
        app.tap("conn3cus_editText_basic_auth_user=web");
        app.tap("conn3cus_editText_basic_auth_pw=wrong");
        login("conn3cus", "alice", "alice");
        assertShows("HTTP status 401");
        app.tap("OK");
        // Only the basic-auth password is typed again; the user fields keep "alice" from the
        // failed try, and the next tap gets through.
        app.tap("conn3cus_editText_basic_auth_pw=secret");
        app.tap("conn3cus_btn_next");
        assertScreen("KunaiInitActivity");
        basic.stop();

        StubServer tls = StubServer.start(0, "tls");
        // From KunaiInitActivity, the first back returns to step 3 and the second to step 2, where
        // the tls server's URL replaces the old one.
        app.back();
        app.back();
        app.tap("bs_url=" + tls.url());
        app.tap("bs_btn_next");
        login("conn3cus", "bob", "bob");
        assertShows("Trust anchor for certification path not found");
        app.tap("OK");
        // The same tap that failed with the trust-anchor error succeeds after useStandIn(tls), and
        // bob's userId "2" is saved.
        AppDriver.useStandIn(tls);
        app.tap("conn3cus_btn_next");
        assertScreen("KunaiInitActivity");
        assertEquals("2", stored("kunai_login_info_temp", "userId"));
        tls.stop();
    }

    @Test
    public void selfSignedServerIsReachedWithTheCertificateCheckOff() throws Exception {
        // The tls stand-in's certificate is not trusted here, as a device doesn't trust a self-signed one.
        server.stop();
        // Replaces the default server, so tearDown stops this one.
        server = StubServer.start(0, "tls");
        toLogin(server.url());
        login("conn3cus", "alice", "alice");
        assertShows("Trust anchor for certification path not found");
        app.tap("OK");
        app.tap("conn3cus_cbx_self_auth");
        app.tap("conn3cus_btn_next");
        app.await("KunaiInitActivity");
        // The default 1 against the expected 0 means the assertion passes only if the app wrote
        // isSelfAuth.
        assertEquals(0, h.a("kunai_login_info_temp", "isSelfAuth", 1, app.app));
        app.tap("btn_next");
        Connected.await(app).await("MainActivity");
        assertShows("Meeting:Project kickoff");
        // users=1 matches alice's userId "1", so the event appears after the pull on the list and
        // the sync that Connected.await waits out.
        server.put("event id=106 type=normal public=public plan=Meeting title=Review start=\"@1 14:00\" end=\"@1 15:00\" users=1 creator=2 created=@0");
        app.pull("store_house_ptr_frame");
        Connected.await(app);
        assertShows("Meeting:Review");
    }

    @Test
    public void cloudSetup() throws Exception {
        server.stop();
        server = StubServer.start(0, "cloud");
        AppDriver.useStandIn(server);
        toLogin("acme.s.cloud.example");
        assertScreen("BaseConnectionStep3Dotcom");
        app.tap("conn3dotcom_cbx_client_cert");
        login("conn3dotcom", "bob", "bob");
        assertScreen("KunaiInitActivity");
        assertEquals(4, h.a("kunai_login_info_temp", "connection_new_type", 0, app.app));
        assertEquals("https://acme.s.cloud.example", stored("kunai_login_info_temp", "directUrl"));
    }

    @Test
    public void remoteServiceWithClientCertificateFile() throws Exception {
        // The certificate file is written under FileUtils.storageRoot before the wizard reaches
        // it, so the file explorer lists device.pfx. Its password "secret" is the one given to
        // StubServer.clientCertificate.
        File pfx = new File(FileUtils.storageRoot, "device.pfx");
        pfx.getParentFile().mkdirs();
        Files.write(pfx.toPath(), StubServer.clientCertificate("secret"));
        // A URL in the path form "/R1234567/g/grn.cgi" leads to BaseConnectionStep3Remote instead
        // of the custom screen.
        toLogin("/R1234567/g/grn.cgi");
        assertScreen("BaseConnectionStep3Remote");
        app.tap("bs_conn_pfx_file_lay");
        assertScreen("FileExplorerActivity");
        app.tap("device.pfx");
        app.tap("com_file_action_ok");
        assertShows(pfx.getName());
        app.tap("bs_client_cert_password=secret");
        login("conn3remote", "carol", "carol");
        app.await("KunaiInitActivity");
        assertScreen("KunaiInitActivity");
        assertEquals("3", stored("kunai_login_info_temp", "userId"));
        assertEquals(1, h.a("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", 0, app.app));
    }

    @Test
    public void mdmSetupAndRemoteWipe() throws Exception {
        toLogin("/R1234567/g/grn.cgi");
        app.tap("bs_cbx_client_cert");
        app.tap("cb_mdm");
        // The serial number is read off the screen before login, because the wipe order below is
        // keyed to it.
        String device = ((TextView) app.current.findViewById(R.id.bs_serial_no)).getText().toString();
        login("conn3remote", "erin", "erin");
        app.await("KunaiInitActivity");
        assertEquals(3, h.a("kunai_login_info_temp", "connection_new_type", 0, app.app));
        app.tap("btn_next");
        app.await("MainActivity");
        assertScreen("MainActivity"); // the security check is scheduled when the first download is complete

        // A boot leaves no job; the boot receiver schedules the security check again.
        app.app.getSystemService(android.app.job.JobScheduler.class).cancelAll();
        app.app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        app.idle();
        // The wipe is ordered only after the boot broadcast has been handled, so the job run below
        // finds it; the app then kills its process and clears both the committed userId and the
        // agreement.
        server.orderWipe(device);
        assertTrue(app.runJob(10002));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("", stored("kunai_login_info", "userId"));
        assertFalse(AppInfo.getInstance(app.app).isAgreed());
    }

    @Test
    public void onlineDemo() {
        // Cancel on the agreement returns to step 1, so the demo button is tapped twice. The
        // second run accepts and logs in as user "4" at the fixed demo URL.
        app.tap("bs_btn_online_demo");
        assertScreen("BaseConnectionAgreement");
        app.tap("bs_btn_cancel");
        assertScreen("BaseConnectionStep1");
        app.tap("bs_btn_online_demo");
        app.tap("bs_btn_ok");
        app.await("KunaiInitActivity");
        assertScreen("KunaiInitActivity");
        assertEquals("4", stored("kunai_login_info_temp", "userId"));
        assertEquals("http://onlinedemo.example/scripts/kunai/ag.cgi", stored("kunai_login_info_temp", "directUrl"));
    }

    @Test
    public void quickConnectionFromProfile() throws Exception {
        // The profile is plain key=value text opened through ACTION_VIEW. BaseConnectionEasy shows
        // its URL, and one next tap connects bob.
        File profile = new File(app.app.getExternalCacheDir(), "office.profile");
        Files.write(profile.toPath(), ("type=direct\nurl=" + server.url() + "\nlogin_name=bob\npassword=bob\n")
                .getBytes(StandardCharsets.UTF_8));
        app.open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(profile), "application/octet-stream"));
        assertScreen("BaseConnectionEasy");
        assertShows(server.url());
        app.tap("bs_conn_easy_btn_next");
        app.await("KunaiInitActivity");
        assertScreen("KunaiInitActivity");
        assertEquals("2", stored("kunai_login_info_temp", "userId"));
    }

    @Test
    public void changeConnectionLater() {
        // alice's first sync writes the committed settings. The second setup, for bob, writes only
        // the temporary ones, so userIds "1" and "2" are both stored at the end.
        setUpAndSync("alice");
        assertEquals("1", stored("kunai_login_info", "userId"));
        // as the settings screen opens it (it first clears the unfinished setup)
        app.open(new Intent(app.app, com.cybozu.kunailite.base.BaseConnectionStep1.class).putExtra("isForward", true));
        assertScreen("BaseConnectionStep1");
        toLogin(server.url());
        login("conn3cus", "bob", "bob");
        app.await("KunaiInitActivity");
        assertEquals("2", stored("kunai_login_info_temp", "userId"));
        assertEquals("1", stored("kunai_login_info", "userId"));
    }

    @Test
    public void rejectedPasswordIsEnteredAgainAndTheSyncGoesOn() {
        toLogin(server.url());
        login("conn3cus", "alice", "alice");
        // The password changes on the server after login, so the first sync is refused and opens
        // PasswordSettingActivity; the value typed there ends up in the committed settings.
        server.setPassword("alice", "changed");
        app.tap("btn_next");
        app.await("PasswordSettingActivity");
        app.tap("password_setting=changed");
        app.tap("Yes");
        app.await("MainActivity", "(Start synchronisation)");
        assertEquals("changed", stored("kunai_login_info", "password"));
        assertFalse(app.screen(), app.screen().contains("FW00007") || app.screen().contains("PasswordSettingActivity"));
    }

    @Test
    public void cancelledPasswordDialogStopsTheSync() {
        toLogin(server.url());
        login("conn3cus", "alice", "alice");
        server.setPassword("alice", "changed");
        app.tap("btn_next");
        app.await("PasswordSettingActivity");
        // Answering "No" ends the sync: the app stays on KunaiInitActivity with its start button
        // showing, and init reads 0.
        app.tap("No");
        app.await("MainActivity", "(Start synchronisation)");
        assertScreen("KunaiInitActivity");
        assertShows("(Start synchronisation)");
        assertEquals(0, h.a("kunai_login_info", "init", 0, app.app));
    }

    @Test
    public void expiredPasswordIsChangedOnTheServer() throws Exception {
        server.stop();
        // The options combine: "cloud" for the host name, and "expired=alice" so that alice's
        // login leads to PasswordExpireActivity.
        server = StubServer.start(0, "cloud", "expired=alice");
        AppDriver.useStandIn(server);
        toLogin("acme.s.cloud.example");
        app.tap("conn3dotcom_cbx_client_cert");
        login("conn3dotcom", "alice", "alice");
        app.await("PasswordExpireActivity");
        app.tap("login_password=alice");
        app.tap("login_new_password=fresh");
        app.tap("login_confirm_password=fresh!");
        app.tap("bs_btn_next");
        // A confirmation that differs is caught on the device, with its own error dialog.
        assertShows("The new password and its confirmation differ.");
        assertShows("Enter the same new password in both fields and try again.");
        assertShows("CBMB_Validate_00009");
        app.tap("OK");
        // Only the confirmation is typed again after the dialog; the stored password becomes
        // "fresh", the new one, not "alice".
        app.tap("login_confirm_password=fresh");
        app.tap("bs_btn_next");
        app.await("KunaiInitActivity");
        assertScreen("KunaiInitActivity");
        assertEquals("fresh", stored("kunai_login_info_temp", "password"));
        assertEquals("1", stored("kunai_login_info_temp", "userId"));
    }

    @Test
    public void sslFailureLeadsBackToTheConnectionScreen() throws Exception {
        server.stop();
        // With useStandIn on the tls server, the first sync completes, so MobileModeActivity opens
        // on an account that is already set up.
        server = StubServer.start(0, "tls");
        AppDriver.useStandIn(server);
        setUpAndSync("erin");
        app.open(new Intent(app.app, MobileModeActivity.class));
        assertScreen("MobileModeActivity");
        WebView web = app.current.findViewById(R.id.web);
        // The error is fed to the WebView's client through its shadow, as if the page load had
        // failed; idle lets the app show its reaction before Settings is tapped.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -11, "SSL handshake failed", web.getUrl());
        app.idle();
        app.tap("Settings");
        // Step 3 opens with the saved fields filled in, so connect is tapped with nothing typed.
        assertScreen("BaseConnectionStep3Custom");
        // Connect succeeds, and the next sync brings a new event.
        app.tap("conn3cus_btn_next");
        app.await("KunaiInitActivity");
        app.tap("btn_next");
        Connected.await(app).await("MainActivity");
        server.put("event id=106 type=normal public=public plan=Meeting title=Review start=\"@1 14:00\" end=\"@1 15:00\" users=5 creator=2 created=@0");
        app.pull("store_house_ptr_frame");
        Connected.await(app);
        assertShows("Meeting:Review");
    }
}
