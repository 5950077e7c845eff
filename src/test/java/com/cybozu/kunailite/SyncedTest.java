package com.cybozu.kunailite;

import org.junit.After;
import org.junit.Before;

import stub.server.StubServer;

/** The fixture of the job tests that start on the main screen: alice set up and synced against a fresh stand-in. */
abstract class SyncedTest {

    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = Connected.synced(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void assertShows(String... texts) {
        for (String text : texts) {
            org.junit.Assert.assertTrue(text + " in " + app.screen(), app.screen().contains(text));
        }
    }
}
