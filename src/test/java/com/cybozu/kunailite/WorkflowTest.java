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

/** Workflow (jobs G1–G4) against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkflowTest {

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
     * G1, G2, G3: the request waiting on the user is listed, opens with its items and route, and
     * approving it with a comment moves it on the stand-in to the next step.
     */
    @Test
    public void approveRequest() {
        app.tap("ic_drawer");
        app.tap("Workflow");
        assertTrue(app.screen(), app.screen().contains("To process\n  1\n  Bob Brown\n  2026-"));
        app.tap("Travel expenses");
        String s = app.screen();
        assertTrue(s, s.contains("No.WF-0001\n  Travel expenses\n"));
        assertTrue(s, s.contains("Destination\n  Osaka\n"));
        assertTrue(s, s.contains("Route\n  Manager approval => approval\n  Alice Adams\n  Accounting => approval\n  Carol Clark\n"));
        app.tap("Approve");
        app.tap("text=Looks right");
        // the panel's first button: Approve
        app.tap("btn");
        assertTrue(app.screen(), app.screen().contains("To process\n  1\n  No requests\n"));
        app.tap("To process");
        app.tap("Received");
        assertTrue(app.screen(), app.screen().contains("Travel expenses\n  In progress\n"));
        app.tap("Travel expenses");
        assertTrue(app.screen(), app.screen().contains("Manager approval => approval\n  Alice Adams\n  approve\n  Looks right\n"));
    }

    /** G4: an approver proxy picked in the settings is saved on the stand-in when leaving and read back. */
    @Test
    public void proxyApprover() {
        app.tap("ic_drawer");
        app.tap("Workflow");
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        assertFalse(app.screen(), app.screen().contains("Carol Clark"));
        app.tap("wf_proxy_approver_layout");
        app.tap("Project team");
        app.tap("Carol Clark");
        assertTrue(app.screen(), app.screen().contains("Approve on behalf of\n  Carol Clark\n"));
        app.back();
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        assertTrue(app.screen(), app.screen().contains("Sync range\n  1 week\n"));
        assertTrue(app.screen(), app.screen().contains("Approve on behalf of\n  Carol Clark\n"));
    }
}
