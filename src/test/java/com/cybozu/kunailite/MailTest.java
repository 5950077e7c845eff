package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** Mail against the stand-in server, from the mail list the side menu opens. */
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

    /**
     * The inbox lists the mails, the folder menu switches folders, a mail shows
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
        check("MailEditActivity", "\"Bob Brown\"<bob@example.com>", "Re: Quarterly numbers", "Bob Brown wrote:", "> Hi Alice,", "> the numbers are attached.", "> Bob");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        check("MainActivity");
        app.tap("New");
        check("MailEditActivity", "alice@example.com");
        app.type("ml_address_to_edit_text", "bob@example.com");
        app.type("ml_edit_subject", "Hello Bob");
        app.type("ml_eidt_body", "See you at the fair.");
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
     * A mail deleted from its screen goes to the Trash, from where it is restored;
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
        assertTrue(app.screen(), !app.screen().contains("Quarterly numbers"));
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
        app.tap("Delete");
        check("The mail will be deleted permanently.");
        app.tap("Delete");
        assertEquals(Arrays.asList(), server.mails("alice", "trash"));
        check("No mails");
    }

    /**
     * Read receipt, forward, draft, search: the receipt a mail asks for is sent by a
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
        app.type("ml_address_to_edit_text", "carol@example.com");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        assertTrue(server.mails("alice", "sent").contains("Fwd: Please confirm"));
        assertTrue(server.mails("alice", "inbox").contains("Please confirm (forwarded)"));
        app.back();
        app.tap("New");
        app.type("ml_edit_subject", "Plan");
        app.type("ml_eidt_body", "Draft body");
        app.tap("confirm_bar_cancel");
        app.tap("Save as draft");
        assertEquals(Arrays.asList("Plan"), server.mails("alice", "draft"));
        app.tap("Inbox");
        app.tap("Drafts");
        app.tap("Plan");
        app.tap("Edit");
        check("Edit draft", "Plan", "Draft body");
        app.type("ml_address_to_edit_text", "bob@example.com");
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
     * The star of a mail marks it a favourite; an address of the mail, once the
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
        app.tap("Add to address book");
        app.tap("Yes");
        assertEquals("Bob Brown", app.others.get(app.others.size() - 1).getStringExtra("name"));
        app.tap("bob@example.com");
        app.tap("New mail");
        check("MailEditActivity", "bob@example.com");
        app.back();
        app.tap("Discard");
        app.back();
        app.back();
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        check("MailSettingActivity", "Sync range\n  1 day\n", "Signature");
        app.tap("Sync range");
        app.tap("1 month");
        app.back();
        assertEquals(-30, app.app.getSharedPreferences("kunai_system_setting", 0).getInt("syncMailPeriod", -1));
    }

    /** A finger's pull down the mail list from its top, far enough to start a refresh, then the sync it starts. */
    private void pull() {
        app.pull("store_house_ptr_frame");
        Connected.await(app);
    }

    /**
     * A pull on the list brings a mail the stand-in delivered; a folder taken off the sync gets
     * no new mail from a pull until its sync row turns it on again.
     */
    @Test
    public void pullRefreshAndFolderSyncSwitch() throws Exception {
        server.put("mail id=330 account=300 folder=inbox subject=Lunch body=Noon? from=\"Bob Brown <bob@example.com>\" to=alice@example.com date=\"@0 09:00\"");
        assertTrue(app.screen(), !app.screen().contains("Lunch"));
        pull();
        check("Lunch");
        app.tap("browser_tool_popupmenu");
        app.tap("Stop syncing this folder");
        check("This folder is not synchronised with the server.", "Sync this folder");
        server.put("mail id=331 account=300 folder=inbox subject=Tickets body=Booked. from=\"Bob Brown <bob@example.com>\" to=alice@example.com date=\"@0 09:30\"");
        pull();
        assertTrue(app.screen(), !app.screen().contains("Tickets"));
        app.tap("Sync this folder");
        assertTrue(app.screen(), !app.screen().contains("This folder is not synchronised"));
        pull();
        check("Tickets", "Lunch");
    }

    /**
     * A mail's attachment is downloaded from the stand-in and opened in a viewer; a new
     * mail gets a document picked in the system's chooser and a photo the camera took into the
     * file the app named, and both reach the stand-in with the mail.
     */
    @Test
    public void attachmentsOpenedAndAttached() throws Exception {
        android.content.ComponentName viewer = app.textViewer();
        app.tap("Quarterly numbers");
        // the row shows the file's type and size
        app.tap("text/csv");
        check("  Downloading…\n");
        app.runDownload();
        // the row shows its file again once the download is done
        app.await("text/csv");
        app.tap("text/csv");
        android.content.Intent view = app.others.get(app.others.size() - 1);
        assertEquals(viewer, view.resolveActivity(app.app.getPackageManager()));
        assertEquals("quarter,revenue\nQ1,100\nQ2,120", read(app.app.getContentResolver().openInputStream(view.getData())));
        app.back();
        // A device has the system's chooser and a document on its storage.
        android.content.ComponentName chooser = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        android.content.IntentFilter choose = new android.content.IntentFilter(android.content.Intent.ACTION_CHOOSER);
        choose.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        shadowOf(app.app.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app.app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        java.io.File report = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/report.txt");
        report.getParentFile().mkdirs();
        java.nio.file.Files.writeString(report.toPath(), "Budget draft");
        app.tap("New");
        app.type("ml_address_to_edit_text", "bob@example.com");
        app.type("ml_edit_subject", "Files");
        app.tap("Attach file");
        answer(new android.content.Intent().setData(android.provider.DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", "primary:Download/report.txt")));
        check("report.txt");
        app.tap("Attach file");
        android.content.Intent camera = (android.content.Intent) lastChooser().getParcelableArrayExtra(android.content.Intent.EXTRA_INITIAL_INTENTS)[0];
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(photo.getPath()).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        answer(null);
        assertEquals(2, ((android.view.ViewGroup) app.current.findViewById(R.id.ml_attachment_list)).getChildCount());
        app.tap("confirm_bar_ok");
        app.tap("Send");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String id : server.values("mail", "subject", "Files", "files").get(1).split(",")) {
            names.add(server.values("file", "id", id, "name").get(0));
        }
        assertEquals(Arrays.asList("report.txt", photo.getLastPathSegment()), names);
        String reportId = server.values("mail", "subject", "Files", "files").get(1).split(",")[0];
        assertEquals("Budget draft", new String(java.util.Base64.getDecoder().decode(server.values("file", "id", reportId, "data").get(0)), java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Error paths of sending: a mail with no recipient is refused by the stand-in, whose message the app
     * shows while the mail stays open; a mail sent while the stand-in is down is kept as a pending
     * operation and goes out with the next sync once the stand-in is back.
     */
    @Test
    public void refusedAndQueuedMail() throws Exception {
        app.tap("New");
        app.type("ml_edit_subject", "Nobody");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        check("MailEditActivity", "[dialog]", "A mail needs a recipient.", "GRN_MAIL_00003");
        app.tap("OK");
        app.type("ml_address_to_edit_text", "bob@example.com");
        app.type("ml_edit_subject", "Offline");
        int port = server.port();
        server.stop();
        app.tap("confirm_bar_ok");
        app.tap("Send");
        check("PendingActivity", "Send unsent changes");
        app.tap("pending_sync");
        Connected.await(app);
        check("MainActivity");
        server = StubServer.start(port);
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
        assertEquals(Arrays.asList("Offline"), server.mails("bob", "inbox"));
    }

    /**
     * A mail asking for a read receipt, shown while its move to the trash waits to be sent, greys
     * out the receipt button; once the waiting move is dropped in the pending list, the mail is shown
     * again with the button usable.
     */
    @Test
    public void receiptAfterDroppedPendingDelete() throws Exception {
        app.tap("Please confirm");
        server.stop();
        app.tap("Delete");
        app.tap("Move to trash");
        app.tap("pending_sync");
        Connected.await(app);
        assertTrue(!app.current.findViewById(R.id.ml_is_need_confirm).isEnabled());
        android.app.Notification waiting = shadowOf(app.app.getSystemService(android.app.NotificationManager.class))
                .getNotification(R.drawable.common_statusbar_sync_wait);
        app.open(shadowOf(waiting.contentIntent).getSavedIntent());
        app.tap("pending_item_trash");
        app.back();
        check("MainActivity", "(Send read receipt)");
        assertTrue(app.current.findViewById(R.id.ml_is_need_confirm).isEnabled());
    }

    /** The chooser the app started last. */
    private android.content.Intent lastChooser() {
        for (int i = app.others.size() - 1; ; i--) {
            if (android.content.Intent.ACTION_CHOOSER.equals(app.others.get(i).getAction())) {
                return app.others.get(i);
            }
        }
    }

    /** Answers the app's chooser as the system does when the user has picked or taken a file. */
    private void answer(android.content.Intent result) {
        shadowOf(app.current).receiveResult(lastChooser(), android.app.Activity.RESULT_OK, result);
        app.idle();
    }

    private static String read(java.io.InputStream in) throws java.io.IOException {
        try (in) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
