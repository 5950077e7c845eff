package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.server.StubServer;

/** Connection setup (jobs B1–B14) against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
public class ConnectionSetupTest {

    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppDriver.useStandIn(server);
        app = new AppDriver();
        System.out.println("PREFS " + app.app.getSharedPreferences("app_info", 0).getAll()+ " " + java.util.Arrays.toString(new java.io.File(app.app.getDataDir(), "shared_prefs").list()) + app.app.getSharedPreferences("app_info", 0).getClass() + System.identityHashCode(app.app.getSharedPreferences("app_info", 0)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the launcher through permission, guide and terms to the wizard's first screen. */
    private void toStep1() {
        app.start();
        for (String t : "allow,UUID,img_next,img_next,img_next,ok_bt,bs_btn_ok".split(",")) {
            app.tap(t);
        }
        assertEquals("BaseConnectionStep1", app.current.getClass().getSimpleName());
    }

    @Test
    public void onPremiseLoginOpensInit() {
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=" + server.url());
        app.tap("bs_btn_next");
        System.out.println(app.screen());
        app.tap("conn3cus_editText_user=alice");
        app.tap("conn3cus_editText_user_pwd=alice");
        app.tap("conn3cus_btn_next");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
        System.out.println(app.app.getSharedPreferences("kunai_login_info", 0).getAll());
        app.tap("btn_next");
        for (int i = 0; i < 10; i++) { app.idle(); app.follow(); }
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info", 0).getAll());
    }

    @Test
    public void wrongPasswordAndBadUrl() {
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=");
        app.tap("bs_btn_next");
        System.out.println(app.screen());
        app.tap("OK");
        System.out.println(app.screen());
        app.tap("bs_url=http://127.0.0.1:x" + server.port() + "/g/grn.cgi");
        app.tap("bs_btn_next");
        app.tap("conn3cus_editText_user=alice");
        app.tap("conn3cus_editText_user_pwd=alice");
        app.tap("conn3cus_btn_next");
        System.out.println(app.screen());
        app.tap("OK");
        app.current.onBackPressed();
        app.follow();
        app.tap("bs_url=" + server.url());
        app.tap("bs_btn_next");
        app.tap("conn3cus_editText_user=alice");
        app.tap("conn3cus_editText_user_pwd=wrong");
        app.tap("conn3cus_btn_next");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
        System.out.println(app.app.getSharedPreferences("kunai_login_info", 0).getAll());
    }

    @Test
    public void onlineDemo() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        toStep1();
        app.tap("bs_btn_online_demo");
        System.out.println(app.screen());
        app.tap("bs_btn_ok");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
    }

    @Test
    public void cloud() throws Exception {
        server.stop();
        server = StubServer.start(0, "cloud");
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=" + server.url());
        app.tap("bs_btn_next");
        System.out.println(app.screen());
        app.tap("conn3dotcom_editText_user=bob");
        app.tap("conn3dotcom_editText_user_pwd=bob");
        app.tap("conn3dotcom_btn_next");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
    }

    @Test
    public void remote() throws Exception {
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=/R1234567/g/grn.cgi");
        app.tap("bs_btn_next");
        System.out.println(app.screen());
        app.tap("conn3remote_editText_user=carol");
        app.tap("conn3remote_editText_user_pwd=carol");
        java.io.File pfx = new java.io.File(com.cybozu.kunailite.common.util.FileUtils.storageRoot, "device.pfx");
        pfx.getParentFile().mkdirs();
        java.nio.file.Files.write(pfx.toPath(), StubServer.clientCertificate("secret"));
        app.tap("bs_conn_pfx_file_lay");
        app.tap("device.pfx");
        app.tap("com_file_action_ok");
        app.tap("bs_client_cert_password=secret");
        System.out.println(app.screen());
        app.tap("conn3remote_btn_next");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
    }

    @Test
    public void selfSigned() throws Exception {
        StubServer tls = StubServer.start(0, "tls");
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=" + tls.url());
        app.tap("bs_btn_next");
        app.tap("conn3cus_editText_user=alice");
        app.tap("conn3cus_editText_user_pwd=alice");
        app.tap("conn3cus_btn_next");
        System.out.println(app.screen());
        app.tap("OK");
        app.tap("conn3cus_cbx_self_auth");
        System.out.println("CHECKED " + ((android.widget.CheckBox) app.current.findViewById(R.id.conn3cus_cbx_self_auth)).isChecked());
        app.tap("conn3cus_btn_next");
        System.out.println(app.screen());
        tls.stop();
    }

    @Test
    public void quick() throws Exception {
        toStep1();
        java.io.File profile = new java.io.File(app.app.getExternalCacheDir(), "office.profile");
        java.nio.file.Files.write(profile.toPath(), ("type=direct\nurl=" + server.url() + "\nlogin_name=bob\npassword=bob\n").getBytes());
        app.open(new android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(profile), "application/octet-stream"));
        System.out.println(app.screen());
        app.tap("bs_conn_easy_btn_next");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
    }

    @Test
    public void passwordDialog() throws Exception {
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=" + server.url());
        app.tap("bs_btn_next");
        app.tap("conn3cus_editText_user=alice");
        app.tap("conn3cus_editText_user_pwd=alice");
        app.tap("conn3cus_btn_next");
        server.setPassword("alice", "changed");
        app.tap("btn_next");
        for (int i = 0; i < 3; i++) { app.idle(); app.follow(); }
        System.out.println(app.screen());
        app.tap("password_setting=changed");
        app.tap("Yes");
        for (int i = 0; i < 5; i++) { app.idle(); app.follow(); }
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info", 0).getAll());
    }

    @Test
    public void expired() throws Exception {
        server.stop();
        server = StubServer.start(0, "cloud", "expired=alice");
        AppDriver.useStandIn(server);
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=acme.s.cloud.example");
        app.tap("bs_btn_next");
        app.tap("conn3dotcom_editText_user=alice");
        app.tap("conn3dotcom_editText_user_pwd=alice");
        app.tap("conn3dotcom_cbx_client_cert");
        app.tap("conn3dotcom_btn_next");
        for (int i = 0; i < 3; i++) { app.idle(); app.follow(); }
        System.out.println(app.screen());
        app.tap("login_password=alice");
        app.tap("login_new_password=fresh");
        app.tap("login_confirm_password=fresh");
        app.tap("bs_btn_next");
        for (int i = 0; i < 3; i++) { app.idle(); app.follow(); }
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info_temp", 0).getAll());
    }

    @Test
    public void wipe() throws Exception {
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=/R1234567/g/grn.cgi");
        app.tap("bs_btn_next");
        app.tap("conn3remote_editText_user=carol");
        app.tap("conn3remote_editText_user_pwd=carol");
        app.tap("bs_cbx_client_cert");
        app.tap("cb_mdm");
        String device = ((android.widget.TextView) app.current.findViewById(R.id.bs_serial_no)).getText().toString();
        app.tap("conn3remote_btn_next");
        app.await("KunaiInitActivity");
        app.tap("btn_next");
        app.await("MainActivity");
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info", 0).getAll().keySet());
        server.orderWipe(device);
        System.out.println("JOB " + app.runJob(10002));
        for (int i = 0; i < 3; i++) { app.idle(); app.follow(); }
        System.out.println(app.screen());
        System.out.println(app.app.getSharedPreferences("kunai_login_info", 0).getAll());
        System.out.println("KILLED " + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void ssl() throws Exception {
        toStep1();
        app.tap("bs_btn_next");
        app.tap("bs_url=" + server.url());
        app.tap("bs_btn_next");
        app.tap("conn3cus_editText_user=alice");
        app.tap("conn3cus_editText_user_pwd=alice");
        app.tap("conn3cus_btn_next");
        app.tap("btn_next");
        app.await("MainActivity");
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
        app.open(new android.content.Intent(app.app, com.cybozu.kunailite.ui.MobileModeActivity.class));
        System.out.println(app.screen());
        android.webkit.WebView web = find(app.current.getWindow().getDecorView());
        System.out.println("WEB " + web);
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -11, "handshake", web.getUrl());
        app.idle();
        System.out.println(app.screen());
    }

    private static android.webkit.WebView find(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { android.webkit.WebView w = find(((android.view.ViewGroup) v).getChildAt(i)); if (w != null) return w; }
        return null;
    }
}
