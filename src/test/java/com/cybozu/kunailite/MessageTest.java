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

/** Messages (jobs F1–F6) against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageTest {

    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = Connected.synced(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * F1: after the first download the received folder lists its threads; a folder taken off the
     * sync says so, and a user folder put on it gets its threads with the next sync.
     */
    @Test
    public void foldersAndSyncChoice() {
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
     * F2, F3: a thread opens with its body, addressees and first comments; the confirm button
     * goes once confirmed; a comment added comes back from the stand-in into the comment list.
     */
    @Test
    public void threadConfirmAndComment() {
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
     * F4: a message with no addressee gets the app's own message; one sent to a user picked from a
     * group is stored by the stand-in and listed in Sent.
     */
    @Test
    public void composeAndSend() {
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

}
