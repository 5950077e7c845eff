package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.cybozu.kunailite.base.model.ModuleInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewRootImpl;

import stub.server.StubServer;

/** The address book and the device contacts against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddressTest {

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

    private void syncNow() {
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
    }

    /**
     * A card contact renamed on the device goes to the stand-in on the next sync; when more
     * than five contacts were removed on the device, the sync asks first and goes on with Yes.
     */
    @Test
    public void deviceEditsGoBackAndManyRemovalsAskFirst() {
        for (int id = 503; id <= 507; id++) {
            server.put("card id=" + id + " owner=1 subject=\"Card " + id + "\" family=Card given=N" + id);
        }
        app.open(new Intent(app.current, ModuleInfo.addressActivity));
        for (String t : "lay_is_sync_address,address_set_btn_ok,allow,Sync".split(",")) {
            app.tap(t);
        }
        Connected.await(app);
        ContentValues name = new ContentValues();
        name.put(StructuredName.DISPLAY_NAME, "Frank Fisher");
        name.put(StructuredName.FAMILY_NAME, "Fisher");
        assertEquals(1, app.app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, name,
                ContactsContract.Data.MIMETYPE + " = ? AND " + StructuredName.DISPLAY_NAME + " = ?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, "Frank Fischer"}));
        syncNow();
        assertEquals(Arrays.asList("Frank Fisher", "Fisher"), Arrays.asList(server.values("card", "id", "500", "subject").get(0),
                server.values("card", "id", "500", "family").get(0)));
        app.app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID
                + " IN (SELECT raw_contact_id FROM data WHERE data1 LIKE 'Card%' OR data1 = 'Grace Green')", null);
        app.tap("ic_drawer");
        app.tap("Sync now");
        app.await("WarningActivity");
        assertEquals("WarningActivity", app.current.getClass().getSimpleName());
        app.tap("Yes");
        Connected.await(app);
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
    }

    private List<String> contacts() {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * Types into a recipient field as a user does: into the field tapped first, in the screen's
     * window, which the system has shown and given the focus (Robolectric's window manager tells a
     * window neither), until the suggestions drop down; then the window goes back to Robolectric's
     * hidden state.
     */
    private void typeRecipient(String text) throws Exception {
        ViewRootImpl window = app.current.getWindow().getDecorView().getViewRootImpl();
        AutoCompleteTextView field = app.current.findViewById(R.id.ml_address_to_edit_text);
        window.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        field.setText(text);
        for (int i = 0; i < 200 && !field.isPopupShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        window.dispatchAppVisibility(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * From the settings' app list, ticking user data asks for the contacts permission;
     * denied, nothing is kept and the screen closes; allowed, "Sync" puts the user list into the
     * device contacts. A new mail then takes a contact the To field suggests as it is typed, and
     * one the contact picker returns for Cc; the mail goes out to both.
     */
    @Test
    public void contactsSyncChosenThenUsedAsRecipients() throws Exception {
        for (String t : "ic_drawer,Settings,Address book,lay_is_sync_user_data,address_set_btn_ok,deny".split(",")) {
            app.tap(t);
        }
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        app.tap("Address book");
        assertFalse(((CheckBox) app.current.findViewById(R.id.cb_is_sync_user)).isChecked());
        for (String t : "lay_is_sync_user_data,address_set_btn_ok,allow,Sync".split(",")) {
            app.tap(t);
        }
        Connected.await(app);
        assertEquals(Arrays.asList("Alice Adams", "Bob Brown", "Carol Clark", "Demo User", "Erin Evans"), contacts());
        app.back();
        for (String t : "ic_drawer,E-mail,New".split(",")) {
            app.tap(t);
        }
        typeRecipient("Car");
        app.tap("<carol@example.com>");
        assertTrue(app.screen(), app.screen().contains("\"Carol Clark\"<carol@example.com>"));
        app.tap("ml_add_address_cc_btn");
        ShadowActivity.IntentForResult pick = shadowOf(app.current).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        long bob;
        try (Cursor c = app.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] {"Bob Brown"}, null)) {
            c.moveToFirst();
            bob = c.getLong(0);
        }
        Uri picked = ContactsContract.Contacts.getLookupUri(app.app.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob));
        shadowOf(app.current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        app.idle();
        app.tap("\"Bob Brown\"<bob@example.com>");
        app.type("ml_edit_subject", "Team lunch");
        app.tap("confirm_bar_ok");
        app.tap("Send");
        assertEquals(Arrays.asList("Team lunch"), server.mails("bob", "inbox"));
        assertEquals("Carol Clark <carol@example.com>", server.values("mail", "subject", "Team lunch", "to").get(0));
        assertEquals("Bob Brown <bob@example.com>", server.values("mail", "subject", "Team lunch", "cc").get(0));
    }
}
