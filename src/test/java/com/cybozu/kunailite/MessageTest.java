package com.cybozu.kunailite;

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
     * F1, F2: after the first download the received folder lists its thread, the folder menu
     * switches to Sent, and a thread opens with its body, addressees and first comments.
     */
    @Test
    public void foldersAndThread() {
        app.tap("ic_drawer");
        app.tap("Messages");
        assertTrue(app.screen(), app.screen().contains("Received\n  New\n  Demo User\n  2026-"));
        assertTrue(app.screen(), app.screen().contains("Welcome to the demo\n"));
        app.tap("Received");
        app.tap("Sent");
        assertTrue(app.screen(), app.screen().contains("Alice Adams,Bob Brown,Carol Clark\n"));
        app.tap("Lunch on Friday");
        String s = app.screen();
        assertTrue(s, s.contains("Shall we try the new place around the corner?\n"));
        assertTrue(s, s.contains("To\n  3\n  Alice Adams\n  Bob Brown\n  Carol Clark\n"));
        assertTrue(s, s.contains("Friday is fine.\n  Bob Brown\n"));
    }
}
