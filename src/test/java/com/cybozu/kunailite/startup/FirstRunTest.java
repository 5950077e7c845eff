package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.base.BaseConnectionStep1;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A fresh install goes through the guide and the terms to the connection setup. */
@RunWith(ProvidersTestRunner.class)
public class FirstRunTest {

    @Test
    public void freshInstallLeadsThroughGuideAndTermsToConnectionSetup() {
        AppDriver app = new AppDriver();
        app.start();
        app.tap("allow");
        assertTrue(app.screen(), app.screen().contains("(UUID)"));
        app.tap("UUID");
        assertFalse(KunaiCommonUtil.getImei(app.app).isEmpty());

        // The guide: four pages; back and next move between them, the last one has the way out.
        assertTrue(app.current instanceof GuideActivity);
        app.tap("img_next");
        app.tap("img_next");
        app.tap("img_pre");
        assertTrue(app.screen(), app.screen().contains("Everything is kept on the device"));
        app.tap("img_next");
        app.tap("img_next");
        app.tap("ok_bt");
        assertFalse(AppInfo.getInstance(app.app).isShowGuide());

        // The terms: the full text can be read, then agreeing goes on and is stored.
        app.tap("bs_btn_confim");
        assertTrue(app.screen(), app.screen().contains("Terms of use"));
        assertTrue(app.screen(), app.screen().contains("provided as it is"));
        // Turning the device keeps the terms on the screen, and agreeing still goes on.
        app.rotate();
        assertTrue(app.screen(), app.screen().contains("provided as it is"));
        app.tap("bs_btn_ok");
        assertTrue(app.app.getSharedPreferences("app_info", 0).getBoolean("IS_AGREE", false));
        assertEquals(BaseConnectionStep1.class, app.current.getClass());
    }
}
