/*
 * Holds one contact's fields and turns them into a batch of ContentProviderOperations for the
 * Android contacts provider. buildOperations appends an insert for the raw contact under the
 * account from AccountSettings, then a group membership row and one insert for each non-null data
 * field. Subclasses call it first and add their own rows, and every row points back to that raw
 * contact through the same back-reference index. toContactIds copies the identifying fields into a
 * ContactIds.
 */
package com.cybozu.kunailite.address.contactsync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseContact {
  private String entryId;
  private String entryKey;
  private long groupRowId;
  private long contactId;
  private String website;
  /**
   * Protected so the subclasses' name rows can read the phonetic fields directly.
   */
  protected String phoneticFamilyName2;
  protected String phoneticGivenName;
  private String displayName;
  private String note;

  private String jobTitle;
  /**
   * Raw lists; buildOperations casts each element to String, so an element of any other type
   * throws ClassCastException while the batch is built.
   */
  private List emailAddresses;
  private List mobilePhones;

  public void setEmailAddresses(List list) {
    emailAddresses = list;
  }

  public void setMobilePhones(List list) {
    mobilePhones = list;
  }

  public void setDisplayName(String str) {
    displayName = str;
  }

  public void setPhoneticFamilyName(String str) {
    phoneticFamilyName2 = str;
  }

  public String getEntryId() {
    return entryId;
  }

  public String getJobTitle() {
    return jobTitle;
  }

  public List getMobilePhones() {
    return mobilePhones;
  }

  public void setWebsite(String str) {
    website = str;
  }

  public long getGroupRowId() {
    return groupRowId;
  }

  public long getContactId() {
    return contactId;
  }

  public String getWebsite() {
    return website;
  }

  public String getEntryKey() {
    return entryKey;
  }

  /**
   * Copies only the entry id, entry key, contact id and group row id; names, phones and other data
   * are not carried over.
   */
  public ContactIds toContactIds() {
    ContactIds contactIds = new ContactIds();
    contactIds.setEntryId(getEntryId());
    contactIds.setEntryKey(getEntryKey());
    contactIds.setContactId(getContactId());
    contactIds.setGroupRowId(getGroupRowId());

    return contactIds;
  }

  public void setEntryId(String str) {
    entryId = str;
  }

  public List getEmailAddresses() {
    return emailAddresses;
  }

  public String getPhoneticFamilyName() {
    return phoneticFamilyName2;
  }

  public String getPhoneticGivenName() {
    return phoneticGivenName;
  }

  public void setPhoneticGivenName(String str) {
    phoneticGivenName = str;
  }

  public void setJobTitle(String str) {
    jobTitle = str;
  }

  public void setNote(String str) {
    note = str;
  }

  public String getNote() {
    return note;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setEntryKey(String str) {
    entryKey = str;
  }

  public void setGroupRowId(long value) {
    groupRowId = value;
  }

  public void setContactId(long value) {
    contactId = value;
  }

  /**
   * rowContactId must be the index the raw contact insert will take, which is operationList.size()
   * at call time because that insert is appended first; every later row uses it as a back
   * reference. For example, a list already holding 9 operations from earlier contacts needs
   * rowContactId 9. The same list is returned after the new operations are appended.
   */
  public ArrayList buildOperations(Context context,
      int rowContactId, ArrayList operationList, long groupRowId) {
    // Add an insert RawContact operation
    operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
        .withValue(RawContacts.ACCOUNT_TYPE,
            AccountSettings.getInstance(context).getAccountType())
        .withValue(RawContacts.ACCOUNT_NAME,
            AccountSettings.getInstance(context).getAccountName())
        .withYieldAllowed(true)
        .build());

    // The group membership row is always added, so every synced contact joins the group whose row
    // id is passed in, even when no other data is set. Each operation is marked as a yield point
    // so the provider may yield during a long batch.
    operationList.add(ContentProviderOperation
        .newInsert(Data.CONTENT_URI)
        .withValueBackReference(GroupMembership.RAW_CONTACT_ID, rowContactId)
        .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
        .withValue(GroupMembership.GROUP_ROW_ID, groupRowId)
        .withYieldAllowed(true)
        .build());

    // Set website
    if (website != null) {
      operationList.add(ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
          .withValue(Website.URL, website)
          .withYieldAllowed(true)
          .build());
    }

    // Set note
    if (note != null) {
      operationList.add(ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
          .withValue(Note.NOTE, note)
          .withYieldAllowed(true)
          .build());
    }

    // Add mobile phone
    if (mobilePhones != null) {
      // One phone row per list entry, each typed as mobile; an empty list adds nothing and a
      // duplicate number is written twice.
      Iterator iterator = mobilePhones.iterator();
      while (iterator.hasNext()) {
        String mobilePhone = (String) iterator.next();
        operationList.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, mobilePhone)
            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
            .withYieldAllowed(true)
            .build());
      }
    }

    // Add email address
    if (emailAddresses != null) {
      // One email row per entry, with the address stored in Email.DATA.
      Iterator iterator = emailAddresses.iterator();
      while (iterator.hasNext()) {
        String emailAddress = (String) iterator.next();
        operationList.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
            .withValue(Email.DATA, emailAddress)
            .withYieldAllowed(true)
            .build());
      }
    }

    return operationList;
  }
}
