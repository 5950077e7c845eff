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
    public void dbg() throws Exception {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://remote2.gateway.example/R1234567/g/grn.cgi?WSDL").openConnection();
            System.out.println("DBG " + c.getResponseCode() + " " + c.getClass());
        } catch (Exception e) { e.printStackTrace(System.out); }
        javax.net.ssl.TrustManagerFactory f = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        f.init((java.security.KeyStore) null);
        System.out.println("DBG " + f.getProvider() + " " + javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm() + " " + ((javax.net.ssl.X509TrustManager) f.getTrustManagers()[0]).getAcceptedIssuers().length + " " + System.getProperty("javax.net.ssl.trustStore"));
        System.out.println("DBG " + javax.net.ssl.SSLContext.getDefault().getProvider());
    }
}
