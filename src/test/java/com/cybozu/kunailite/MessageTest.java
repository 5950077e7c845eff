package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** Messages against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageTest {

    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * After the first download the received folder lists its threads; a folder taken off the
     * sync says so, and a user folder put on it gets its threads with the next sync.
     */
    @Test
    public void foldersAndSyncChoice() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        assertTrue(app.screen(), app.screen().contains("Received\n  New\n  1\n  Bob Brown\n"));
        assertTrue(app.screen(), app.screen().contains("Release checklist\n"));
        assertTrue(app.screen(), app.screen().contains("Welcome to the demo\n"));
        app.tap("browser_tool_popupmenu");
        app.tap("Stop syncing this folder");
        assertTrue(app.screen(), app.screen().contains("This folder is not synchronised with the server.\n  (Sync this folder)\n"));
        app.tap("Sync this folder");
        assertFalse(app.screen(), app.screen().contains("This folder is not synchronised"));
        app.tap("Received");
        app.tap("Projects");
        assertTrue(app.screen(), app.screen().contains("This folder is not synchronised with the server.\n  (Sync this folder)\n  No messages\n"));
        app.tap("Sync this folder");
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
        assertTrue(app.screen(), app.screen().contains("Budget draft\n"));
    }

    /**
     * A thread opens with its body, addressees and first comments; the confirm button
     * goes once confirmed; a comment added comes back from the stand-in into the comment list.
     */
    @Test
    public void threadConfirmAndComment() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("Release checklist");
        assertTrue(app.screen(), app.screen().contains("Please confirm you have read the checklist.\n  (Confirm)\n  Attachments\n  checklist.txt\n"));
        app.tap("ms_need_confirm");
        assertFalse(app.screen(), app.screen().contains("(Confirm)"));
        app.back();
        app.tap("Received");
        app.tap("Sent");
        assertTrue(app.screen(), app.screen().contains("Alice Adams,Bob Brown,Carol Clark\n"));
        app.tap("Lunch on Friday");
        String s = app.screen();
        assertTrue(s, s.contains("Shall we try the new place around the corner?\n"));
        assertTrue(s, s.contains("To\n  3\n  Alice Adams\n  Bob Brown\n  Carol Clark\n"));
        assertTrue(s, s.contains("Friday is fine.\n  Bob Brown\n"));
        app.tap("Add comment");
        app.tap("text=See you there");
        app.tap("Send");
        assertTrue(app.screen(), app.screen().matches("(?s).*Comments \\(1/1\\)\n.*  3\n  Alice Adams\n  [^\n]*\n  See you there\n.*"));
    }

    /**
     * A message with no addressee gets the app's own message; one sent to a user picked from a
     * group is stored by the stand-in and listed in Sent.
     */
    @Test
    public void composeAndSend() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("New");
        app.tap("ms_subject=Plan");
        app.tap("ms_body=Meet at ten");
        app.tap("Send");
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  Add at least one recipient.\n"));
        app.tap("Yes");
        app.tap("lay_ms_to");
        app.tap("Project team");
        app.tap("Bob Brown");
        app.tap("OK");
        assertTrue(app.screen(), app.screen().contains("To\n  1\n  Bob Brown\n"));
        app.tap("Send");
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        app.tap("Received");
        app.tap("Sent");
        app.tap("Plan");
        assertTrue(app.screen(), app.screen().contains("To\n  1\n  Bob Brown\n  Meet at ten\n"));
    }

    /**
     * Comments come 20 a page, with the page count in the title; the other order shows the
     * page oldest first; the real-time mode brings a comment another user added since the sync;
     * one's own comment is deleted on the stand-in; a comment with a file picked in the device's
     * picker is added, and its file is downloaded and opened.
     */
    @Test
    public void commentPagesAndModes() throws Exception {
        app = Connected.synced(server, "erin");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("Team outing");
        app.tap("Idea 22");
        assertTrue(app.screen(), app.screen().contains("Comments (1/2)\n  Add comment\n  22\n  Erin Evans\n"));
        app.tap("browser_tool_popupmenu");
        app.tap("Next page");
        assertTrue(app.screen(), app.screen().matches("(?s).*Comments \\(2/2\\)\n  Add comment\n  2\n  Erin Evans\n  [^\n]*\n  Idea 2\n  1\n.*"));
        app.tap("browser_tool_popupmenu");
        app.tap("Oldest first");
        assertTrue(app.screen(), app.screen().matches("(?s).*Comments \\(2/2\\)\n  Add comment\n  1\n  Bob Brown\n  [^\n]*\n  Idea 1\n  2\n.*"));
        server.put("mfollow id=299 thread=205 number=23 user=2 text=\"Idea 23\" date=\"@0 08:00\"");
        assertFalse(app.screen(), app.screen().contains("Idea 3\n"));
        app.tap("browser_tool_popupmenu");
        app.tap("Online mode");
        assertTrue(app.screen(), app.screen().contains("Idea 3\n"));
        app.tap("ms_follow_trash");
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  Delete this comment?\n"));
        app.tap("Yes");
        assertTrue(app.screen(), app.screen().contains("Idea 1\n  3\n  Bob Brown\n"));
        assertFalse(app.screen(), app.screen().contains("Idea 2\n"));
        app.tap("Add comment");
        attach("Attach", "route.txt");
        app.tap("text=Map attached");
        assertTrue(app.screen(), app.screen().contains("route.txt\n  Size: 0.02 KB\n"));
        app.tap("Send");
        app.tap("browser_tool_popupmenu");
        app.tap("Previous page");
        app.tap("browser_tool_popupmenu");
        app.tap("Newest first");
        assertTrue(app.screen(), app.screen().matches("(?s).*Comments \\(1/2\\)\n  Add comment\n.*  24\n  Erin Evans\n  [^\n]*\n  Map attached\n.*"));
        assertTrue(app.screen(), app.screen().contains("Map attached\n  route.txt\n"));
        // The comment's file is downloaded from the stand-in and then opened in a viewer.
        android.content.ComponentName viewer = app.textViewer();
        app.tap("route.txt");
        app.runDownload();
        app.await("route.txt");
        app.tap("route.txt");
        android.content.Intent view = app.others.get(app.others.size() - 1);
        assertEquals(viewer, view.resolveActivity(app.app.getPackageManager()));
        assertEquals("Notes in route.txt", app.openedText());
        // Offline, the device's copy of the comment opens the same file.
        app.tap("browser_tool_popupmenu");
        app.tap("Offline mode");
        app.tap("route.txt");
        assertEquals(view.getData(), app.others.get(app.others.size() - 1).getData());
        assertTrue(app.others.get(app.others.size() - 1) != view);
    }

    /** A search by keyword, period and items lists the matching threads; a result opens. */
    @Test
    public void search() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("browser_tool_popupmenu");
        app.tap("Search");
        app.tap("ms_search_text=checklist");
        app.tap("ms_search_period_layout");
        app.tap("3 months");
        app.tap("ms_search_items_layout");
        app.tap("Body");
        app.tap("OK");
        assertTrue(app.screen(), app.screen().contains("Period\n  3 months\n  Search in\n  Subject\nBody\n"));
        app.tap("ms_btn_search");
        assertTrue(app.screen(), app.screen().contains("Release checklist\n"));
        assertFalse(app.screen(), app.screen().contains("Welcome to the demo"));
        app.tap("Release checklist");
        assertTrue(app.screen(), app.screen().contains("Please confirm you have read the checklist.\n"));
    }

    /**
     * The sync period and signature chosen stay, and the signature starts a comment; with a
     * comment waiting to be sent, turning messages off is refused.
     */
    @Test
    public void settings() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        app.tap("bs_lay_setting_message_sync_period");
        app.tap("2 weeks");
        app.tap("bs_lay_setting_sign");
        app.tap("sign_txt=Alice");
        app.tap("confirm_bar_ok");
        app.back();
        app.tap("Welcome to the demo");
        app.tap("Add comment");
        assertTrue(app.screen(), app.screen().contains("\n\n--\nAlice\n  (Attach)\n"));
        server.stop();
        app.tap("Send");
        assertEquals("PendingActivity", app.current.getClass().getSimpleName());
        app.tap("pending_sync");
        app.back();
        app.back();
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        assertTrue(app.screen(), app.screen().contains("Sync range\n  2 weeks\n  Signature\n  Alice\n"));
        app.tap("is_app_on");
        assertTrue(app.screen(), app.screen().contains("Sync range\n  2 weeks\n"));
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  Unsent changes\n  Some changes in this app have not been sent yet."));
    }

    /**
     * A message with no subject gets the app's own message; one saved as a draft with a picked
     * file is listed in Draft, shows the file by its name, and is sent with it after editing; a
     * sent one is reused with its addressees and edited.
     */
    @Test
    public void draftEditReuse() throws Exception {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        app.tap("New");
        app.tap("ms_body=Meet at ten");
        app.tap("Send");
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  Enter a subject.\n"));
        app.tap("Yes");
        app.tap("ms_subject=Plan");
        app.tap("lay_ms_to");
        app.tap("Project team");
        app.tap("Bob Brown");
        app.tap("OK");
        attach("Attach file", "agenda.txt");
        app.tap("Save as draft");
        app.tap("Received");
        app.tap("Draft");
        assertTrue(app.screen(), app.screen().contains("Plan\n  Meet at ten\n"));
        app.tap("Plan");
        app.tap("Edit message");
        // the draft's file comes back under its own name
        assertTrue(app.screen(), app.screen().contains("agenda.txt\n"));
        app.tap("ms_subject=Plan B");
        app.tap("Send");
        assertTrue(app.screen(), app.screen().contains("Draft\n  Search\n  New\n  1\n  No messages\n"));
        String file = server.values("thread", "subject", "Plan B", "files").get(0);
        assertEquals(java.util.Collections.singletonList("agenda.txt"), server.values("file", "id", file, "name"));
        assertEquals("Notes in agenda.txt", new String(java.util.Base64.getDecoder().decode(server.values("file", "id", file, "data").get(0)), java.nio.charset.StandardCharsets.UTF_8));
        app.tap("Draft");
        app.tap("Sent");
        assertTrue(app.screen(), app.screen().contains("Plan B\n  Meet at ten\n"));
        app.tap("Plan B");
        app.tap("browser_tool_popupmenu");
        app.tap("Reuse message");
        app.tap("Reuse with addressees");
        // (whether "Save as draft" is on the bar yet depends on when the copy has loaded)
        assertTrue(app.screen(), app.screen().contains("Reuse message\n") && app.screen().contains("Attach file\n  To\n  1\n  Bob Brown\n  Plan B\n  Meet at ten\n"));
        app.tap("ms_subject=Plan C");
        app.tap("Send");
        app.tap("Edit message");
        app.tap("ms_body=Meet at eleven");
        app.tap("Send");
        assertTrue(app.screen(), app.screen().contains("Plan B\n  From\n"));
        assertTrue(app.screen(), app.screen().contains("Bob Brown\n  Meet at eleven\n"));
        app.back();
        assertTrue(app.screen(), app.screen().contains("Plan B\n  Meet at eleven\n"));
        assertTrue(app.screen(), app.screen().contains("Plan C\n  Meet at ten\n"));
    }

    /** A thread another user sent comes with pulling the list down. */
    @Test
    public void pullToRefresh() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Messages");
        server.put("thread id=203 creator=2 to=1,2 subject=\"New plan\" body=Hello created=\"@0 08:00\"");
        assertFalse(app.screen(), app.screen().contains("New plan"));
        pull();
        assertTrue(app.screen(), app.screen().contains("New plan\n  Hello\n"));
    }

    /** Pulls the list down with a finger and lets go, which starts the refresh; then its sync. */
    private void pull() {
        app.pull("store_house_ptr_frame");
        Connected.await(app);
    }

    /**
     * Taps the button that opens the file chooser and picks a new file in the device's document
     * picker.
     */
    private void attach(String button, String name) throws Exception {
        android.content.ComponentName picker = new android.content.ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.app.getPackageManager());
        pm.addActivityIfNotPresent(picker);
        pm.addIntentFilterForActivity(picker, new android.content.IntentFilter(android.content.Intent.ACTION_CHOOSER));
        // the storage access was allowed at the app's first start
        app.tap(button);
        java.io.File file = new java.io.File(app.app.getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), ("Notes in " + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        org.robolectric.Shadows.shadowOf(app.current).receiveResult(new android.content.Intent(android.content.Intent.ACTION_CHOOSER),
                android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        app.idle();
    }
}
