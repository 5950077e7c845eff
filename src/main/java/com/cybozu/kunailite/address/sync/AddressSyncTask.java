/*
 * Syncs the user list and personal address book between a server-side AddressService and the
 * device contacts, keeping one sync table per book plus a group map. applySettings chooses
 * syncBook or removeBook for each book. syncBook matches device contacts to sync rows, pulls
 * server changes, deletes and reinserts local rows, then pushes new and changed device contacts,
 * except for the user list. A large batch of pending changes waits for the user's confirmation
 * before updates are pushed. Each unit of work pairs acquire and release on the
 * ReferenceCountedDatabase; progressDivisor scales progress and errors collects detailed push
 * failures.
 */
package com.cybozu.kunailite.address.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.WarningActivity;
import com.cybozu.kunailite.address.contactsync.AddressBookType;
import com.cybozu.kunailite.address.contactsync.ContactIds;
import com.cybozu.kunailite.address.contactsync.FullContact;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.address.service.AddressService;
import com.cybozu.kunailite.address.store.AddressStore;
import com.cybozu.kunailite.address.store.sqlite.GroupMapStore;
import com.cybozu.kunailite.common.bean.ChangeType;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public final class AddressSyncTask extends DbRepository implements NotifySettings {

    public AddressSyncTask(Context context) {
        super(context);
        // Uses the address database handle, so every store built here works on the same database.
        database = DatabaseManager.getInstance(context, AppType.ADDRESS);
        errors = new ArrayList();
    }

    /**
     * Progress goes from 0 to 50 without progressDivisor. Any failure is logged, so applySettings
     * and removeAllGroups still go on to the next book.
     */
    private void removeBook(final AddressBookType bookType) {
        dispatchNotification(bookType.getRemoveMessageResId(), -1, 0);
        try {
            // Clears the sync rows before the group row is looked up and deleted.
            removeBookData(bookType);
            //Remove group record and the contacts in the group
            SQLiteDatabase database = this.database.acquire();
            GroupMapStore groupMapStore = new GroupMapStore(database);
            long rowId = groupMapStore.findGroupRecordId(bookType);
            // -1 means no group was ever recorded for this book, so only its sync rows are
            // cleared.
            if (rowId != -1) {
                groupMapStore.deleteGroup(rowId);
                if (h.b(context, rowId)) {
                    List rawContactIds = h.a(context, rowId);
                    h.c(context, rawContactIds);
                }
            }
        } catch (Exception e) {
            Logger.warning(e);
        } finally {
            // In finally the name refers to the field, which pairs with the acquire above;
            // removeBookData acquires and releases its own handle.
            database.release();
        }
        dispatchNotification(bookType.getRemoveMessageResId(), -1, 50);
    }

    /**
     * Throws KunaiException when a database error occurs or a push fails without detail. Recurses
     * once when the recorded group is gone, and returns early for the user list or when the
     * warning wait is interrupted.
     */
    private void syncBook(AddressBookType bookType) throws KunaiException {
        SQLiteDatabase database = this.database.acquire();
        //Init
        progressDivisor = bookType.getPriority();
        dispatchNotification(bookType.getTitleResId(), -1, 0);
        try {
            //Bootstrapping
            GroupMapStore groupMapStore = new GroupMapStore(database);
            AddressService addressService = bookType.createView(context);
            AddressStore addressStore = bookType.createRepository(database);
            long recordId = groupMapStore.findGroupRecordId(bookType);
            if (recordId == -1) { //Group doesn't exist at all
                //Make group with name based off group displayResId
                recordId = h.a(context, bookType.getTitleResId());
                List recordIdsTemp = new ArrayList(1);
                groupMapStore.insertGroup(recordId, bookType);
                recordIdsTemp.add(recordId);
            } else if (!h.b(context, recordId)) {
                //Group was lost
                groupMapStore.deleteGroup(recordId);
                // Clears the stale sync rows; the recursive call then finds no group row, creates
                // a fresh group and re-imports the book.
                removeBookData(bookType);
                //Try again
                syncBook(bookType);
                // Stops this call so it does not carry on with the stale record id.
                return;
            }
            //Gather up local contact ids
            List localContactIds = h.a(context, recordId);
            //Make contact objects
            List localRecords = h.a(context, localContactIds);
            //Gather up recorded contact ids
            List remoteRecords = addressStore.getAll();
            // A copy that ends up holding sync rows that have neither a matching device contact
            // nor a server change.
            ArrayList recordContactIds2 = new ArrayList(remoteRecords);
            // Collects matched sync rows whose stored group row id differs from the device
            // record's; these are pushed as updates.
            ArrayList idsTempList = new ArrayList();

            //Loop through local records and check against recorded ones
            for (int localContactIdsIterator = localRecords.size() - 1; localContactIdsIterator >= 0; localContactIdsIterator--) {
                // The loop walks backward so that removing index i below does not shift entries it
                // has yet to visit.
                ContactIds contactIds = (ContactIds) localRecords.get(localContactIdsIterator);
                //find the recorded entry with the same contact id
                int remoteContactIdsindex = findIndex(remoteRecords, contactIds, true);
                if (remoteContactIdsindex != -1) {
                    ContactIds remoteContactId = (ContactIds) remoteRecords.get(remoteContactIdsindex);
                    if (contactIds.getGroupRowId() != remoteContactId.getGroupRowId()) {
                        idsTempList.add(remoteContactId);
                    }
                    // Removes the same instance from the copy; once the loop ends, localRecords
                    // holds only device contacts that have no sync row.
                    recordContactIds2.remove(remoteContactId);
                    //remove the matched local record
                    ((ArrayList) localRecords).remove(localContactIdsIterator);
                }
            }
            // Asks the server which known entries were added, modified or otherwise changed.
            List entryKeysForLocal = addressService.getCardVersions(remoteRecords);
            ArrayList insertArray = new ArrayList();
            ArrayList recordContactsList = new ArrayList();
            //added entries are only inserted; the others are removed locally (modified ones are inserted again)
            for (Iterator ids = entryKeysForLocal.iterator(); ids.hasNext(); ) {
                ContactIds contactIds = (ContactIds) ids.next();
                // Added entries are only inserted and touch neither pending list.
                if (contactIds.getOperation() == ChangeType.add.ordinal()) {
                    insertArray.add(contactIds);
                    continue;
                }
                // Modified entries are inserted and also removed below, so the old local copy is
                // replaced.
                if (contactIds.getOperation() == ChangeType.modify.ordinal()) {
                    insertArray.add(contactIds);
                }
                // Every non-add change is queued for local removal and dropped from both pending
                // lists by master id, so it is neither counted nor pushed.
                recordContactsList.add(contactIds);
                int remoteContactIdsInArrayIndex = findIndex(recordContactIds2, contactIds, false);
                int recordContactsListIndex = findIndex(idsTempList, contactIds, false);
                if (remoteContactIdsInArrayIndex != -1) {
                    recordContactIds2.remove(remoteContactIdsInArrayIndex);
                }
                if (recordContactsListIndex != -1) {
                    idsTempList.remove(recordContactsListIndex);
                }
            }
            // Removal must run before insertion: deleting by master id afterwards would also
            // delete the freshly inserted modified rows.
            removeLocalData(recordContactsList, addressStore);
            insertLocalRecords(insertArray, addressStore, addressService, recordId);
            // Handling for user list that does not have upload
            if (bookType.isUserList()) {
                // The user list is never uploaded; sync rows still unmatched are refetched from
                // the server, and the return skips both the push and the warning.
                updateLocalRecords(recordContactIds2, addressStore, addressService, recordId);
                return;
            }
            //mass adding
            pushToGateway(localRecords, addressStore, addressService, true);
            // For example, 8 pending out of 100 current gives 8 > 5 and 0.08 > 0.05, so the
            // warning shows; 8 out of 200 gives 0.04, and updates push without asking.
            int queueRemoveLocalAndUpdateLocal = recordContactIds2.size() + idsTempList.size();
            int totalCurrent = remoteRecords.size() + localRecords.size();

            //check if more than 5 records and greater than 5% of current records
            if (queueRemoveLocalAndUpdateLocal > 5
                    && (float) queueRemoveLocalAndUpdateLocal / totalCurrent > 0.05f) {
                DownloadQueue downloadQueue = DownloadQueue.getInstance();
                // Set before the warning is scheduled; the loop below waits until something clears
                // it.
                downloadQueue.running = true;
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent dialogIntent = new Intent(context, WarningActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any pending intent already made
                // for WarningActivity.
                PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Show the warning immediately
                alarmManager.set(AlarmManager.RTC_WAKEUP, 0, intent);
                try {
                    // Wait until the user finished
                    while (downloadQueue.running) {
                        // Polls once a second and blocks this sync thread until the flag is
                        // cleared.
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // Interrupted: stop waiting and abort this sync
                    downloadQueue.running = false;
                    // Interruption clears the flag and skips the update push; finally still
                    // releases the database.
                    return;
                }
            }
            //mass update
            pushToGateway(idsTempList, addressStore, addressService, false);
        } catch (SQLException e) {
            // Only SQLException is wrapped, with a fixed code and the message as detail; a
            // KunaiException from a push passes through unchanged.
            KunaiException exception = new KunaiException(e);
            exception.setCode("cbmb_database_00001");
            exception.setDetail(e.getMessage());
            throw exception;
        } finally {
            // Pairs with the acquire at the top; the recursive call does its own acquire and
            // release.
            this.database.release();
        }
    }

    @Override
    @SneakyThrows
    public void applySettings(boolean isSyncSchedule, boolean isSyncAddress, boolean isSyncNotify) {
        SyncSettings SyncSettings = com.cybozu.kunailite.address.contactsync.SyncSettings.getInstance(context);

        // READ_CONTACTS is checked only from Android M on, while WRITE_CONTACTS is always checked.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionRequest.hasPermission(context, android.Manifest.permission.READ_CONTACTS))
                || !PermissionRequest.hasPermission(context, android.Manifest.permission.WRITE_CONTACTS)) {
            // Lacking a permission, both flags are turned off and saved, so both books are removed
            // below instead of synced.
            SyncSettings.setSyncAddress(false);
            SyncSettings.setSyncUserData(false);
            SyncSettings.save(context);
        }

        dispatchNotification(R.string.address, -1, 0);
        // The user list is always handled before the personal book.
        if (SyncSettings.isSyncUserData()) {
            syncBook(AddressBookType.USER_LIST);
        } else {
            removeBook(AddressBookType.USER_LIST);
        }
        if (SyncSettings.isSyncAddress()) {
            syncBook(AddressBookType.PERSONAL_BOOK);
        } else {
            removeBook(AddressBookType.PERSONAL_BOOK);
        }
    }

    public void removeAllGroups() {
        // Removes every book type; each failure is logged inside removeBook, so the loop always
        // finishes.
        for (AddressBookType addressType : AddressBookType.values()) {
            removeBook(addressType);
        }
    }

    public List getErrors() {
        // Returns the live list, which keeps the detailed errors from every push this instance has
        // made.
        return errors;
    }

    @Override
    public String formatLabel(TransferTask task) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private void removeLocalData(List list, AddressStore addressStore) {
        dispatchNotification(R.string.remove_local_data, -1, 0);
        // With an empty list, only the two progress notifications are sent.
        if (!KunaiCommonUtil.isCollectionEmpty(list)) {
            // The record ids of the deleted sync rows are then passed to h.b with the context.
            List list1 = addressStore.deleteByMasterIds(list);
            if (!KunaiCommonUtil.isCollectionEmpty(list1)) {
                h.b(context, list1);
            }
        }
        dispatchNotification(R.string.remove_local_data, -1, 50 / progressDivisor);
    }

    private void updateLocalRecords(List list, AddressStore store, AddressService userSource, long contactRowId) {
        dispatchNotification(R.string.update_local_data, -1, 0);
        int count = list.size();

        for (int pos = 0; pos < count;) {
            int todo = count - pos;
            // Batches of at most 100; for example, 250 entries run as 100, 100 and 50, reporting
            // 250, 150 and 50 remaining.
            int fetchSize = Math.min(todo, 100);
            dispatchNotification(R.string.update_local_data, todo, 0);

            // subList is a view of list, which is not modified during the loop.
            List list2 = userSource.getCardsById(list.subList(pos, pos + fetchSize));
            List list3 = h.a(context, list2, contactRowId);
            store.update(list3);

            pos += fetchSize;
        }

        dispatchNotification(R.string.update_local_data, -1, 50 / progressDivisor);
    }

    private void insertLocalRecords(List syncRequired, AddressStore store, AddressService userSource, long contactRowId) {
        dispatchNotification(R.string.update_local_data, -1, 0);
        // Uses the same 100-entry batching as updateLocalRecords, but inserts new rows instead of
        // updating them.
        int count = syncRequired.size();

        for (int pos = 0; pos < count;) {
            int todo = count - pos;
            int fetchSize = Math.min(todo, 100);
            dispatchNotification(R.string.update_local_data, todo, 0);

            List freshUserRecords = userSource.getCardsById(syncRequired.subList(pos, pos + fetchSize));
            List localRecords = h.a(context, freshUserRecords, contactRowId);
            store.insert(localRecords);

            pos += fetchSize;
        }

        dispatchNotification(R.string.update_local_data, -1, 50 / progressDivisor);
    }

    /**
     * Builds a FullContact for each entry from the device's raw contact data and sends it with
     * addCards or modifyCards, depending on useInsert. The server's result is stored in the sync
     * table with insert or update.
     */
    private void pushToGateway(List bulkUpdates, AddressStore store, AddressService userSource, boolean useInsert) throws KunaiException {
        int resultMessageCode;
        if (useInsert) {
            resultMessageCode = R.string.add_address_to_gw;
        } else {
            resultMessageCode = R.string.update_address_to_gw;
        }
        int count = bulkUpdates.size();

        for (int pos = 0; pos < count; ) {
            int todo = count - pos;
            // The batch size is 1, so each entry is queried, sent and stored on its own, and a
            // detailed failure loses only that entry.
            int fetchSize = Math.min(todo, 1);
            List recordSlice = bulkUpdates.subList(pos, pos + fetchSize);

//            ---------- Start creating FullContact
            ArrayList lFullContact = new ArrayList(recordSlice.size());
            ContentResolver contactDetailsContentResolver = context.getContentResolver();
            ContactIds loopEntry;
            String[] selectionArg = new String[1];
            Cursor contactDetails = null;
            FullContact fullContactEntry;
            try {
                for (Iterator iterator = recordSlice.iterator(); iterator.hasNext(); ) {
                    loopEntry = (ContactIds) iterator.next();
                    selectionArg[0] = String.valueOf(loopEntry.getContactId());
                    // Selects the RawContactsEntity rows whose _id equals the contact id stored
                    // for the entry.
                    contactDetails = contactDetailsContentResolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null, ContactsContract.PhoneLookup._ID + " =?", selectionArg, null);

                    // A contact with no rows is skipped, so lFullContact can be empty when it is
                    // sent.
                    if (contactDetails.getCount() > 0) {
                        fullContactEntry = new FullContact();
                        // The lists start empty so the phone and email branches below can append
                        // without null checks.
                        fullContactEntry.setMobilePhones(new ArrayList());
                        fullContactEntry.setWorkPhones(new ArrayList());
                        fullContactEntry.setEmailAddresses(new ArrayList());
                        fullContactEntry.setFaxNumbers(new ArrayList());

                        while (contactDetails.moveToNext()) {

                            String mimeType = contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.MIMETYPE));

                            // The columns follow the platform's StructuredName layout: DATA1
                            // display name, DATA2 given, DATA3 family, DATA7 phonetic given, DATA9
                            // phonetic family.
                            if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {//Name + extra
                                if (h.e(fullContactEntry.getDisplayName())) {
                                    fullContactEntry.setDisplayName(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));
                                }

                                if (h.e(fullContactEntry.getGivenName())) {
                                    fullContactEntry.setGivenName(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA2)));
                                }

                                if (h.e(fullContactEntry.getFamilyName())) {
                                    fullContactEntry.setFamilyName(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA3)));
                                }

                                if (h.e(fullContactEntry.getPhoneticGivenName())) {
                                    fullContactEntry.setPhoneticGivenName(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA7)));
                                }

                                if (h.e(fullContactEntry.getPhoneticFamilyName())) {
                                    fullContactEntry.setPhoneticFamilyName(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA9)));
                                }

                            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {//Company
                                // DATA1 holds the company and DATA4 the job title; a later
                                // organization row overwrites both.
                                fullContactEntry.setOrganizationName(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));
                                fullContactEntry.setJobTitle(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA4)));//Job title

                            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {//Phone

                                // DATA2 holds the phone type; only mobile, work and work fax are
                                // kept, and other types such as home are dropped.
                                switch (contactDetails.getInt(contactDetails.getColumnIndex(ContactsContract.Data.DATA2))) {
                                    case (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE):
                                        fullContactEntry.getMobilePhones().add(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));

                                        break;
                                    case (ContactsContract.CommonDataKinds.Phone.TYPE_WORK):
                                        fullContactEntry.getWorkPhones().add(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));

                                        break;
                                    case (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK):
                                        fullContactEntry.getFaxNumbers().add(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));
                                        break;
                                }

                            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {//Email
                                // Every email row is appended, so a contact may carry several
                                // addresses.
                                fullContactEntry.getEmailAddresses().add(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));

                            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {//notes
                                // If a contact has several note rows, the last one read wins; the
                                // same holds for websites below.
                                fullContactEntry.setNote(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));

                            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {//web portal
                                fullContactEntry.setWebsite(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA1)));

                            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {//postal address
                                //Check if work address
                                switch (contactDetails.getInt(contactDetails.getColumnIndex(ContactsContract.Data.DATA2))) {
                                    // Only the work postal address is kept, with DATA4 as the
                                    // street and DATA9 as the postal code.
                                    case (ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK):
                                        fullContactEntry.setStreet(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA4)));
                                        fullContactEntry.setPostalCode(contactDetails.getString(contactDetails.getColumnIndex(ContactsContract.Data.DATA9)));
                                        break;
                                }
                            } else { //Other mime types: ids and version
                                // Each row of any other MIME type sets the ids. The raw contact
                                // VERSION becomes groupRowId, and the entry's version and master
                                // id become the entry key and entry id.
                                fullContactEntry.setContactId(contactDetails.getLong(contactDetails.getColumnIndex(ContactsContract.Data._ID)));
                                fullContactEntry.setGroupRowId(contactDetails.getLong(contactDetails.getColumnIndex(ContactsContract.RawContacts.VERSION)));
                                fullContactEntry.setEntryKey(loopEntry.getVersion());
                                fullContactEntry.setEntryId(loopEntry.getMasterId());
                            }

                        }
                        lFullContact.add(fullContactEntry);
                    }
                    // Closes the cursor for each entry; the finally block also closes it if the
                    // loop throws.
                    KunaiCommonUtil.closeCursor(contactDetails);
                }
            } finally {
                KunaiCommonUtil.closeCursor(contactDetails);
            }
//            ---------- Finish creating FullContact
            dispatchNotification(resultMessageCode, todo, 0);

            try {
                List freshUserRecords;
                if (useInsert) {
                    //post to gateway and put the result into local DB
                    freshUserRecords = userSource.addCards(context, lFullContact);
                    // Stores the server's result so the next sync can match these contacts by
                    // contact id.
                    store.insert(freshUserRecords);
                } else {
                    freshUserRecords = userSource.modifyCards(context, lFullContact);
                    store.update(freshUserRecords);
                }

            } catch (KunaiException exception) {
                // An exception without detail aborts the whole sync, while a detailed one is
                // recorded and the loop moves on to the next entry.
                if (!(exception.isDetailed())) {
                    throw exception;
                } else {
                    errors.add(exception);
                }
            }
            pos += fetchSize;
        }

        dispatchNotification(resultMessageCode, -1, 50 / progressDivisor);
    }

    /**
     * Returns the index of the first matching entry, or -1 when nothing matches or either argument
     * is null. With checkIfClippedId true it compares contact ids; otherwise it compares master
     * ids. For example, contact ids 42 and 42 match, but 0 and 0 do not.
     */
    private static int findIndex(List headerList, ContactIds toFind, boolean checkIfClippedId) {
        boolean match;
        if (headerList != null && toFind != null) {
            int pos = 0;
            ContactIds headerListRecord;

            for (Iterator iter = headerList.iterator(); iter.hasNext(); pos++) {
                headerListRecord = (ContactIds) iter.next();

                if (!checkIfClippedId) {
                    // Both master ids must be non-null before equals is called.
                    match = ((toFind.getMasterId() != null) && (headerListRecord.getMasterId() != null) && toFind.getMasterId().equals(headerListRecord.getMasterId()));
                } else {
                    match = (toFind.getContactId() != 0) && (headerListRecord.getContactId() != 0) && (toFind.getContactId() == headerListRecord.getContactId());
                }

                if (match) {
                    return pos;
                }
            }
        }
        return -1;
    }

    private void removeBookData(AddressBookType addressType) {
        try {
            SQLiteDatabase database = this.database.acquire();
            // A null type removes the data of every book type; otherwise only the given one.
            for (AddressBookType type : addressType == null ? AddressBookType.values() : new AddressBookType[]{addressType}) {
                // A null list makes deleteByMasterIds clear the whole table and return the record
                // ids of every row.
                List list = type.createRepository(database).deleteByMasterIds(null);
                if (!KunaiCommonUtil.isCollectionEmpty(list)) {
                    h.b(context, list);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers continue as if the data were removed.
            Logger.warning(e);
        } finally {
            this.database.release();
        }
    }

    /**
     * Shared by every method; each acquire is paired with a release in a finally block.
     */
    private ReferenceCountedDatabase database;
    /**
     * Set by syncBook from the book's priority and used as the divisor for phase-completion
     * progress.
     */
    private int progressDivisor;
    /**
     * Detailed KunaiExceptions from pushToGateway; nothing shown here clears the list.
     */
    private List errors;
}
