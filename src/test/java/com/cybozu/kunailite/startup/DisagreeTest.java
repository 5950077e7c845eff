/*
 * Drives a fresh launch through the permission prompt, the device-id choice and the guide to the
 * terms screen, then cancels there: a dialog must appear, confirming it must finish the activity,
 * and the IS_AGREE flag in app_info must stay false.
 */
package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.base.BaseEula;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Disagreeing to the terms leaves the app, and nothing is stored as agreed. */
@RunWith(ProvidersTestRunner.class)
public class DisagreeTest {

    @Test
    public void disagreeWarnsAndLeaves() {
        AppDriver app = new AppDriver();
        app.start();
        app.tap("allow");
        app.tap("UUID");
        // Three taps reach the last guide page, where ok_bt is.
        for (int i = 0; i < 3; i++) {
            app.tap("img_next");
        }
        app.tap("ok_bt");
        assertTrue(app.current instanceof BaseEula);
        app.tap("bs_btn_cancel");
        assertTrue(app.screen(), app.screen().contains("[dialog]"));
        app.tap("OK");
        assertTrue(app.current.isFinishing());
        assertFalse(app.app.getSharedPreferences("app_info", 0).getBoolean("IS_AGREE", false));
    }
}
