package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** Pending operations, favourites and the sync history against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PendingTest extends SyncedTest {

    private void t(String... taps) {
        for (String w : taps) {
            app.tap(w);
        }
    }

    /**
     * A write that fails while the stand-in is away is kept for later; the status-bar
     * notice of waiting changes opens the pending list, which holds it and opens the sync history;
     * once the stand-in is back, a sync sends it and the notice goes.
     */
    @Test
    public void failedWriteIsKeptAndResent() throws Exception {
        t("ic_drawer", "Notifications", "Release checklist");
        int port = server.port();
        server.stop();
        t("Confirm");
        assertEquals("PendingActivity", app.current.getClass().getSimpleName());
        t("pending_sync");
        Connected.await(app);
        NotificationManager notices = app.app.getSystemService(NotificationManager.class);
        Notification waiting = shadowOf(notices).getNotification(R.drawable.common_statusbar_sync_wait);
        assertEquals("Kunai_id", waiting.getChannelId());
        assertEquals("1 changes waiting to be sent", shadowOf(waiting).getContentText());
        app.open(shadowOf(waiting.contentIntent).getSavedIntent());
        assertEquals("PendingListActivity", app.current.getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("Messages\n  Confirm\n"));
        assertTrue(app.screen(), app.screen().contains("Release checklist"));
        t("Sync history");
        assertEquals("SyncHistoryActivity", app.current.getClass().getSimpleName());
        app.back();
        app.back();
        app.back();
        server = StubServer.start(port);
        t("ic_drawer", "Sync now");
        Connected.await(app);
        assertEquals(Arrays.asList("1"), server.values("thread", "id", "201", "confirmed"));
        assertEquals(null, shadowOf(notices).getNotification(R.drawable.common_statusbar_sync_wait));
    }

    private boolean shows(String text) {
        return app.screen().contains(text);
    }

    /**
     * A starred mail is in the favourites, by app and as one list, and opens from there;
     * the sync history shows a failed run's steps, errors only, and the detail of the failure.
     */
    @Test
    public void favouritesAndSyncHistory() {
        server.injectFault("MessageGetThreadVersions", "GRN_MSG_99", "Message store unavailable");
        t("ic_drawer", "Sync now");
        Connected.await(app);
        t("OK", "ic_drawer", "Notifications", "Quarterly numbers", "ms_fav_header");
        app.back();
        t("Release checklist", "ms_fav_header");
        app.back();
        t("ic_drawer", "Favorites");
        assertTrue(app.screen(), app.screen().matches("(?s).*Favorites\n  Messages\n  Bob Brown\n.*Release checklist\n.*"
                + "E-mail\n  Bob Brown\n.*Quarterly numbers\n.*"));
        t("browser_tool_popupmenu", "Show as one list");
        assertTrue(app.screen(), shows("Quarterly numbers") && !shows("E-mail"));
        t("Quarterly numbers");
        assertTrue(app.screen(), shows("the numbers are attached"));
        app.back();
        t("Release checklist");
        assertTrue(app.screen(), shows("Please confirm you have read the checklist."));
        app.back();
        t("ic_drawer", "Settings", "bs_lay_setting_sync_history");
        assertEquals("SyncHistoryActivity", app.current.getClass().getSimpleName());
        assertTrue(app.screen(), shows("COMPLETE") && shows("GRN_MSG_99"));
        t("browser_tool_popupmenu", "Show errors only");
        assertTrue(app.screen(), !shows("COMPLETE") && shows("Messages\n  GRN_MSG_99\n  Message store unavailable"));
        t("GRN_MSG_99");
        assertEquals("SyncHistoryDetailActivity", app.current.getClass().getSimpleName());
        assertTrue(app.screen(), shows("Error code\n  GRN_MSG_99\n  Details\n  Message store unavailable"));
    }

    /**
     * In the pending list, an item is deleted and a mail that could not go out is edited
     * again; once the stand-in is back, the sync sends the edited mail and not the deleted item.
     */
    @Test
    public void pendingItemDeletedAndMailReEdited() throws Exception {
        t("ic_drawer", "E-mail");
        int port = server.port();
        server.stop();
        t("New");
        app.type("ml_address_to_edit_text", "bob@example.com");
        app.type("ml_edit_subject", "Offline plan");
        t("confirm_bar_ok", "Send", "pending_sync");
        Connected.await(app);
        t("ic_drawer", "Notifications", "Release checklist", "Confirm", "pending_sync");
        Connected.await(app);
        Notification waiting = shadowOf(app.app.getSystemService(NotificationManager.class)).getNotification(R.drawable.common_statusbar_sync_wait);
        assertEquals("2 changes waiting to be sent", shadowOf(waiting).getContentText());
        app.open(shadowOf(waiting.contentIntent).getSavedIntent());
        t("pending_item_trash");
        assertTrue(app.screen(), !shows("Release checklist") && shows("Offline plan"));
        t("Offline plan");
        assertEquals("MailEditActivity", app.current.getClass().getSimpleName());
        app.type("ml_edit_subject", "Offline plan, v2");
        t("confirm_bar_ok", "Send");
        assertEquals("PendingListActivity", app.current.getClass().getSimpleName());
        assertTrue(app.screen(), shows("Offline plan, v2"));
        app.back();
        app.back();
        server = StubServer.start(port);
        t("ic_drawer", "Sync now");
        Connected.await(app);
        assertEquals(Arrays.asList("Offline plan, v2"), server.mails("bob", "inbox"));
        assertEquals(Arrays.asList(""), server.values("thread", "id", "201", "confirmed"));
    }
}
