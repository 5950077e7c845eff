package com.cybozu.kunailite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.DownloadQueue;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * Reaches the logged-in state the way a user does, through the app's connection wizard, against
 * the stand-in server; waits for syncs and reads what they stored.
 */
final class Connected {

    private Connected() {
    }

    /** A fresh app set up for login (password = login); ends on KunaiInitActivity. */
    static AppDriver toInit(StubServer server, String login) {
        AppDriver app = new AppDriver();
        app.start();
        for (String t : ("allow,UUID,img_next,img_next,img_next,ok_bt,bs_btn_ok,bs_btn_next,bs_url=" + server.url()
                + ",bs_btn_next,conn3cus_editText_user=" + login + ",conn3cus_editText_user_pwd=" + login + ",conn3cus_btn_next").split(",")) {
            app.tap(t);
        }
        app.await("KunaiInitActivity");
        return app;
    }

    /** toInit, then the first full sync (Start), ending on the screen it opens. */
    static AppDriver synced(StubServer server, String login) {
        AppDriver app = toInit(server, login);
        // The login runs in the background: wait for its screen on a busy machine.
        app.await("KunaiInitActivity");
        app.tap("btn_next");
        return await(app);
    }

    /**
     * A cloud account set up and opened in mobile-view mode, the only mode the app offers it (an app
     * installed from the store); the stand-in (started with "cloud") answers for the cloud host.
     */
    static AppDriver cloudMobile(StubServer server, String login) throws Exception {
        AppDriver.useStandIn(server);
        AppDriver app = new AppDriver();
        app.app.getPackageManager().setInstallerPackageName(app.app.getPackageName(), "com.android.vending");
        app.start();
        for (String t : ("allow,UUID,img_next,img_next,img_next,ok_bt,bs_btn_ok,bs_btn_next,bs_url=acme.s.cloud.example,bs_btn_next,"
                + "conn3dotcom_cbx_client_cert,conn3dotcom_editText_user=" + login + ",conn3dotcom_editText_user_pwd=" + login
                + ",conn3dotcom_btn_next").split(",")) {
            app.tap(t);
        }
        app.await("KunaiInitActivity");
        app.tap("btn_mobile_mode");
        await(app).await("MobileModeActivity");
        app.tap("No alarms");
        return app;
    }

    /** Lets the app work until the sync queue is empty, then follows the screen it opened. */
    static AppDriver await(AppDriver app) {
        for (int i = 0; i < 100 && !DownloadQueue.getInstance().isTasksEmpty(); i++) {
            app.idle();
        }
        app.idle();
        app.follow();
        return app;
    }

    /** The first column of a query on one of the app's databases, one string a row. */
    static List<String> column(AppDriver app, String db, String sql) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(app.app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            d.close();
        }
        return values;
    }
}
