/*
 * Checks two upgrade paths. The first seeds the preferences an older install left (version code 10
 * and the old setting file), clears the AppInfo singleton so its upgrade check runs as on a new
 * process, and expects the login moved into kunai_login_info with the password not kept as plain
 * text, the old file emptied and the version code raised to 49. The launch then shows the update
 * notice once and asks for the terms again. The second opens a base database marked version 11 and
 * expects the helper to raise it to 14 and create two tables.
 */
package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.database.cache.SchemaHelper;
import com.cybozu.kunailite.common.database.schema2.BaseSchema;
import com.cybozu.kunailite.base.BaseEula;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** An update migrates the old settings, and the upgrade notice is shown once. */
@RunWith(ProvidersTestRunner.class)
public class UpgradeTest {

    @Test
    public void updateMigratesSettingsAndShowsTheNoticeOnce() throws Exception {
        AppDriver app = new AppDriver();
        Context ctx = app.app;
        // What version 10 of the app left behind.
        ctx.getSharedPreferences("app_info", 0).edit().putInt("VESION_CODE", 10).commit();
        ctx.getSharedPreferences("com.cybozu.kunailite.setting", 0).edit()
                .putString("url", "http://groupware.local/g/grn.cgi").putString("loginName", "alice")
                .putString("password", "secret").putInt("connectionMethod", 0).commit();
        // The process starts again after the update: AppInfo is read afresh and the steps run.
        Field instance = AppInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppInfo.checkVersionUpgrade(ctx);

        assertEquals("alice", androidx.core.app.h.a("kunai_login_info", "login_name", "", ctx));
        assertEquals("secret", androidx.core.app.h.a("kunai_login_info", "password", "", ctx));
        assertFalse("stored encrypted", "secret".equals(ctx.getSharedPreferences("kunai_login_info", 0).getString("password", "")));
        assertTrue(ctx.getSharedPreferences("com.cybozu.kunailite.setting", 0).getAll().isEmpty());
        assertEquals(49, ctx.getSharedPreferences("app_info", 0).getInt("VESION_CODE", 0));

        app.start();
        app.tap("allow");
        app.tap("UUID");
        assertTrue(app.screen(), app.screen().contains("The app has been updated"));
        app.tap("Ok");
        // The update revoked the agreement: the terms are asked for again.
        assertTrue(app.screen(), app.current instanceof BaseEula);
        // version_to_3014 is read with a default of true, so false proves the notice step wrote
        // it.
        assertFalse(ctx.getSharedPreferences("version_up", 0).getBoolean("version_to_3014", true));

        // A second launch on the same preferences must not bring the notice back.
        app.start();
        assertFalse(app.screen(), app.screen().contains("The app has been updated"));
    }

    @Test
    public void olderDatabaseIsUpgradedWhenOpened() {
        Context ctx = new AppDriver().app;
        // A base database that version 11 of the schema left behind.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("base.db"), null);
        old.setVersion(11);
        old.close();
        // Opening through the helper is what brings the old file up to date; the version check
        // below shows it happened.
        SQLiteDatabase db = new SchemaHelper(ctx, new BaseSchema()).getWritableDatabase();
        assertEquals(14, db.getVersion());
        // The IN query matches only the two named tables, so a count of 2 means both exist after
        // the upgrade.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
                new String[] {"tab_cb_facilitiesmygrouprelations", "tab_cb_applications_index"});
        assertEquals(2, c.getCount());
        c.close();
    }
}
