package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The notification list and its status-bar notice against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationTest extends SyncedTest {

    private Notification notice() {
        return shadowOf(app.app.getSystemService(NotificationManager.class)).getNotification(R.string.notification_content);
    }

    private void tap(String... taps) {
        for (String t : taps) {
            app.tap(t);
        }
    }

    private boolean shows(String text) {
        return app.screen().contains(text);
    }

    /**
     * The status-bar notice of the unread ones opens the list; the app and date
     * filters narrow it; each item opens its module's screen; mark all read clears all but
     * workflow here and on the stand-in; a swipe-away turns the notice off.
     */
    @Test
    public void noticeListFiltersItemsAndMarkAllRead() throws Exception {
        Notification notice = notice();
        assertEquals("Kunai_id", notice.getChannelId());
        assertEquals("4 unread notifications", shadowOf(notice).getContentText());
        app.open(shadowOf(notice.contentIntent).getSavedIntent());
        assertEquals("NotificationListActivity", app.current.getClass().getSimpleName());
        app.png("notifications");
        tap("All apps", "Workflow");
        assertTrue(app.screen(), shows("Travel expenses") && !shows("Release checklist"));
        tap("Workflow", "All apps", "browser_tool_popupmenu", "Period", "Yesterday");
        assertTrue(app.screen(), shows("Release checklist") && !shows("Travel expenses"));
        tap("browser_tool_popupmenu", "Period", "All", "Meeting:Project kickoff");
        assertTrue(app.screen(), shows("Agenda in the shared folder"));
        app.back();
        tap("Release checklist");
        assertTrue(app.screen(), shows("(Confirm)"));
        app.back();
        // opened, the message is read on the stand-in
        assertEquals(Arrays.asList("true"), server.values("notification", "item", "201", "is_history"));
        tap("Travel expenses");
        assertTrue(app.screen(), shows("Request details"));
        app.back();
        tap("browser_tool_popupmenu", "Mark all as read", "Yes");
        app.idle();
        assertTrue(app.screen(), shows("Travel expenses") && !shows("Release checklist") && !shows("Project kickoff"));
        assertEquals(Arrays.asList("true", "true", "true", "false"), server.values("notification", "user", "1", "is_history"));
        notice.deleteIntent.send();
        app.idle();
        assertFalse(app.app.getSharedPreferences("NotificationList", 0).getBoolean("show_noti_in_status_bar", true));
    }

    /** A message another user sends, and his comment on a thread of ours, come into the list with a pull from its top. */
    @Test
    public void pullBringsAnotherUsersNotification() throws Exception {
        tap("ic_drawer", "Notifications");
        Connected.await(app);
        assertFalse(app.screen(), shows("Dinner plans") || shows("Lunch on Friday"));
        server.call("bob", "MessageCreateThreads", "<create_thread><thread subject=\"Dinner plans\"><addressee user_id=\"1\"/>"
                + "<addressee user_id=\"2\"/><content body=\"Shall we meet at seven?\"/></thread></create_thread>");
        server.call("bob", "MessageAddFollows", "<add_follow thread_id=\"200\"><follow text=\"Booked a table.\"/></add_follow>");
        app.pull("store_house_ptr_frame");
        Connected.await(app);
        assertTrue(app.screen(), shows("Dinner plans") && shows("Shall we meet at seven?") && shows("Lunch on Friday"));
    }
}
