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

/** Workflow against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkflowTest {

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
     * The request waiting on the user is listed, opens with its items and route, and
     * approving it with a comment moves it on the stand-in to the next step.
     */
    @Test
    public void approveRequest() {
        app = Connected.synced(server, "alice");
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
        assertTrue(app.screen(), app.screen().contains("Manager approval => approval\n  Alice Adams\n  Approved\n  Looks right\n"));
        // the approved look: the step's result in the approved color
        assertEquals(app.app.getColor(R.color.wf_approved), ((android.widget.TextView) app.current.findViewById(R.id.wf_process_status_text)).getCurrentTextColor());
    }

    /** A request's attachment is downloaded from the stand-in and then opened in a viewer. */
    @Test
    public void attachmentOpened() throws Exception {
        app = Connected.synced(server, "alice");
        android.content.ComponentName viewer = app.textViewer();
        app.tap("ic_drawer");
        app.tap("Workflow");
        app.tap("Travel expenses");
        app.tap("receipt.txt");
        app.runDownload();
        app.await("receipt.txt");
        app.tap("receipt.txt");
        android.content.Intent view = app.others.get(app.others.size() - 1);
        assertEquals(viewer, view.resolveActivity(app.app.getPackageManager()));
        assertEquals("Train Tokyo-Osaka 14000\nHotel 18000", app.openedText());
    }

    /** An approver proxy picked in the settings is saved on the stand-in when leaving and read back. */
    @Test
    public void proxyApprover() {
        app = Connected.synced(server, "alice");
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

    /**
     * Rejecting, sending back to an earlier step or to the applicant and acknowledging a
     * circulated request, each with a comment, move each request on the stand-in and from To
     * process to Received.
     */
    @Test
    public void processorActions() {
        app = Connected.synced(server, "erin");
        app.tap("ic_drawer");
        app.tap("Workflow");
        app.tap("Conference fee");
        act("Reject", "Over budget");
        // the next request of the list opens
        assertTrue(app.screen(), app.screen().contains("Office chairs\n"));
        act("Send back", null);
        assertTrue(app.screen(), app.screen().contains("[dialog]\n  Send back to\n  Applicant\n  Supervisor\n"));
        app.tap("Supervisor");
        app.tap("text=Wrong model");
        app.tap("btn");
        act("Send back", null);
        app.tap("Applicant");
        app.tap("text=Receipt missing");
        app.tap("btn");
        assertTrue(app.screen(), app.screen().contains("For information => circulation\n  Erin Evans\n"));
        // no Approve action (the earlier step's result reads "Approved")
        assertFalse(app.screen(), app.screen().replace("Approved", "").contains("Approve"));
        app.tap("browser_tool_popupmenu");
        app.tap("Acknowledge");
        app.tap("OK");
        assertTrue(app.screen(), app.screen().contains("To process\n  4\n  No requests\n"));
        app.tap("To process");
        app.tap("Received");
        String s = app.screen();
        assertTrue(s, s.contains("Conference fee\n  Rejected\n"));
        assertTrue(s, s.contains("Office chairs\n  Not processed\n"));
        assertTrue(s, s.contains("Taxi receipt\n  Sent back\n"));
        assertTrue(s, s.contains("Holiday plan\n  Completed\n"));
        app.tap("Conference fee");
        assertTrue(app.screen(), app.screen().contains("Team lead => approval\n  Erin Evans\n  Rejected\n  Over budget\n"));
    }

    /** The applicant withdraws, cancels and confirms her requests, each with a comment. */
    @Test
    public void applicantActions() {
        app = Connected.synced(server, "erin");
        app.tap("ic_drawer");
        app.tap("Workflow");
        app.tap("To process");
        app.tap("Sent");
        app.tap("New monitor");
        assertFalse(app.screen(), app.screen().contains("Approve"));
        act("Withdraw", "Not needed");
        assertTrue(app.screen(), app.screen().contains("Team dinner\n"));
        act("Cancel request", "Too late");
        assertTrue(app.screen(), app.screen().contains("Training course\n"));
        act("Acknowledge", "Thanks");
        String s = app.screen();
        assertTrue(s, s.contains("New monitor\n  Withdrawn\n"));
        assertTrue(s, s.contains("Team dinner\n  Cancelled\n"));
        app.tap("Training course");
        app.tap("browser_tool_popupmenu");
        assertFalse(app.screen(), app.screen().contains("Acknowledge"));
    }

    /**
     * The signature and sync period chosen stay; the signature starts an action's comment;
     * turned off, the app leaves the menu.
     */
    @Test
    public void periodSignatureAndOff() {
        app = Connected.synced(server, "alice");
        app.tap("ic_drawer");
        app.tap("Workflow");
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        app.tap("bs_lay_setting_workflow_sync_period");
        app.tap("1 month");
        // the period picked stays while the signature screen opens
        app.tap("bs_lay_setting_sign");
        app.tap("sign_txt=Alice, Sales");
        app.tap("confirm_bar_ok");
        app.back();
        app.tap("Travel expenses");
        app.tap("Approve");
        assertTrue(app.screen(), app.screen().contains("\n\n--\nAlice, Sales\n  (Approve)\n"));
        app.tap("Cancel");
        app.back();
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        assertTrue(app.screen(), app.screen().contains("Sync range\n  1 month\n  Signature\n  Alice, Sales\n"));
        app.tap("is_app_on");
        assertFalse(app.screen(), app.screen().contains("Sync range"));
        app.back();
        app.tap("ic_drawer");
        assertTrue(app.screen(), app.screen().contains("Messages\n  1\n  E-mail\n  1\n  Space\n"));
    }

    /** Runs an action of the detail's menu; with a comment, types it and sends the panel. */
    private void act(String action, String comment) {
        app.tap("browser_tool_popupmenu");
        app.tap(action);
        if (comment != null) {
            app.tap("text=" + comment);
            app.tap("btn");
        }
    }
}
