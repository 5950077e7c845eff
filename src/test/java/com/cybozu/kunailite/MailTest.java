package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** Mail (jobs E1–E16) against the stand-in server, from the mail list the side menu opens. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailTest {

    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = Connected.toInit(server, "alice");
        // the login may take a while on a busy machine
        app.await("KunaiInitActivity");
        app.tap("btn_next");
        Connected.await(app);
        app.tap("ic_drawer");
        app.tap("E-mail");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void check(String... texts) {
        for (String t : texts) {
            assertTrue(t + " in " + app.screen(), app.screen().contains(t));
        }
    }

    /** Types into a field the user has tapped first (so it has the focus). */
    private void type(String id, String text) {
        app.current.findViewById(app.app.getResources().getIdentifier(id, "id", app.app.getPackageName())).requestFocus();
        app.type(id, text);
    }

    /**
     * E1, E3, E5, E4, E7: the inbox lists the mails, the folder menu switches folders, a mail shows
     * its addresses, body and attachment; a reply goes out with "Re:" and the quoted sender, and a
     * new mail to another user lands in his inbox on the stand-in and in the Sent folder here.
     */
    @Test
    public void readReplyAndSend() throws Exception {
        check("Quarterly numbers", "Please confirm", "Bob Brown");
        app.tap("Inbox");
        check("[popup]", "alice@example.com", "Archive", "Trash");
        app.tap("Sent");
        // its one mail is older than the default sync period (a day)
        check("No mails");
        app.tap("Sent");
        app.tap("Inbox");
        app.tap("Quarterly numbers");
        check("\"Bob Brown\"<bob@example.com>", "the numbers are attached.", "Attachments", "(0.03 KB)");
        app.tap("Reply");
        check("[dialog]", "Forward");
        app.tap("Reply");
        check("MailEditActivity", "\"Bob Brown\"<bob@example.com>", "Re: Quarterly numbers", "Bob Brown wrote:", "> Hi Alice,");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        check("MainActivity");
        app.tap("New");
        check("MailEditActivity", "alice@example.com");
        type("ml_address_to_edit_text", "bob@example.com");
        type("ml_edit_subject", "Hello Bob");
        type("ml_eidt_body", "See you at the fair.");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        check("MainActivity");
        assertTrue(server.mails("alice", "inbox").contains("Quarterly numbers (answered)"));
        app.back();
        assertEquals(Arrays.asList("Re: Quarterly numbers", "Hello Bob"), server.mails("bob", "inbox"));
        app.tap("Inbox");
        app.tap("Sent");
        check("Re: Quarterly numbers", "Bob Brown", "Hello Bob");
    }

    /**
     * E10, E12, E11: a mail deleted from its screen goes to the Trash, from where it is restored;
     * mails chosen in move mode go to another folder; chosen in delete mode they go to the Trash,
     * and a swipe there deletes one for good.
     */
    @Test
    public void deleteRestoreAndMove() throws Exception {
        app.tap("Quarterly numbers");
        app.tap("Delete");
        app.tap("Move to trash");
        assertEquals(Arrays.asList("Quarterly numbers"), server.mails("alice", "trash"));
        app.tap("Inbox");
        app.tap("Trash");
        app.tap("Quarterly numbers");
        app.tap("Restore");
        app.tap("Move back");
        assertEquals(Arrays.asList("Quarterly numbers", "Please confirm"), server.mails("alice", "inbox"));
        app.tap("Trash");
        app.tap("Inbox");
        check("Quarterly numbers");
        app.tap("browser_tool_popupmenu");
        app.tap("Move");
        app.tap("Quarterly numbers");
        app.tap("Move to folder");
        app.tap("Archive");
        app.tap("Move to Archive");
        assertEquals(Arrays.asList("Quarterly numbers"), server.mails("alice", "310"));
        app.tap("browser_tool_popupmenu");
        app.tap("Delete");
        app.tap("Please confirm");
        app.tap("OK");
        app.tap("Move to trash");
        assertEquals(Arrays.asList("Please confirm"), server.mails("alice", "trash"));
        check("No mails");
        app.tap("Inbox");
        app.tap("Trash");
        check("Please confirm");
        app.tap("btnDelete");
        check("The mail will be deleted permanently.");
        app.tap("Delete");
        assertEquals(Arrays.asList(), server.mails("alice", "trash"));
        check("No mails");
    }

    /**
     * E3 read receipt, E5 forward, E6 draft, E13 search: the receipt a mail asks for is sent by a
     * tap; a forward carries the original and the stand-in marks it; a mail put aside as a draft
     * is edited from the Drafts folder and sent; a keyword search lists the mail and opens it.
     */
    @Test
    public void receiptForwardDraftAndSearch() throws Exception {
        app.tap("Please confirm");
        check("(Send read receipt)", "To:[1]");
        assertTrue(app.screen(), !app.screen().contains("Cc:"));
        app.tap("ml_is_need_confirm");
        assertTrue(app.screen(), !app.screen().contains("(Send read receipt)"));
        assertTrue(server.mails("alice", "sent").contains("Read: Please confirm"));
        app.tap("Reply");
        app.tap("Forward");
        check("Fwd: Please confirm", "----- Original Message -----", "From: \"Frank Fischer\"<frank@fischer.example>");
        type("ml_address_to_edit_text", "carol@example.com");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        assertTrue(server.mails("alice", "sent").contains("Fwd: Please confirm"));
        assertTrue(server.mails("alice", "inbox").contains("Please confirm (forwarded)"));
        app.back();
        app.tap("New");
        type("ml_edit_subject", "Plan");
        type("ml_eidt_body", "Draft body");
        app.tap("confirm_bar_cancel");
        app.tap("Save as draft");
        assertEquals(Arrays.asList("Plan"), server.mails("alice", "draft"));
        app.tap("Inbox");
        app.tap("Drafts");
        app.tap("Plan");
        app.tap("Edit");
        check("Edit draft", "Plan", "Draft body");
        type("ml_address_to_edit_text", "bob@example.com");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        assertEquals(Arrays.asList(), server.mails("alice", "draft"));
        assertEquals(Arrays.asList("Plan"), server.mails("bob", "inbox"));
        app.back();
        app.tap("Search");
        app.tap("OK");
        check("MailSearchActivity", "This folder", "1 week", "Subject");
        app.tap("mail_search_text=numbers");
        app.tap("mail_btn_search");
        check("MailSearchResultActivity", "Quarterly numbers");
        assertTrue(app.screen(), !app.screen().contains("Please confirm"));
        app.tap("Quarterly numbers");
        check("the numbers are attached.");
    }

    /**
     * E16, E14, E15: the star of a mail marks it a favourite; an address of the mail, once the
     * contacts permission is given, offers a new mail to it; the mail settings keep the chosen
     * sync period.
     */
    @Test
    public void starAddressAndSettings() throws Exception {
        app.tap("Quarterly numbers");
        app.tap("ms_fav_header");
        assertEquals(Arrays.asList("320"), Connected.column(app, "mail.db", "select item from tab_cb_favorite"));
        app.tap("ml_receive_from_layout");
        check("MailAddressDetailActivity", "bob@example.com", "alice@example.com");
        app.tap("bob@example.com");
        app.tap("allow");
        app.tap("New mail");
        check("MailEditActivity", "bob@example.com");
        app.back();
        app.tap("Discard");
        app.back();
        app.back();
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        check("MailSettingActivity", "Sync range", "Signature");
        app.tap("Sync range");
        app.tap("1 month");
        app.back();
        assertEquals(-30, app.app.getSharedPreferences("kunai_system_setting", 0).getInt("syncMailPeriod", -1));
    }
}
