package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Each denied permission turns off what needs it; without the phone state no IMEI is offered. */
@RunWith(ProvidersTestRunner.class)
public class PermissionDeniedTest {

    @Test
    public void deniedPermissionsTurnOffWhatNeedsThem() {
        AppDriver app = new AppDriver();
        app.start();
        app.tap("deny");
        assertFalse(SyncSettings.getInstance(app.app).isSyncAddress());
        assertFalse(SyncSettings.getInstance(app.app).isSyncUserData());
        assertFalse(LoggerConfig.isEnabled(app.app));
        // No device-id choice: a UUID is stored and the launch goes on to the guide.
        assertFalse(KunaiCommonUtil.getImei(app.app).isEmpty());
        assertTrue(app.current instanceof GuideActivity);
    }
}
