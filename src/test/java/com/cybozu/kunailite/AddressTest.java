package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cybozu.kunailite.base.model.ModuleInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The address book and the device contacts (job H2) against the stand-in server. */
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
     * H2: a card contact renamed on the device goes to the stand-in on the next sync; when more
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
}
