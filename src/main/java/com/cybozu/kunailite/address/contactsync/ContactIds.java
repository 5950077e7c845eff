package com.cybozu.kunailite.address.contactsync;

import com.cybozu.kunailite.common.bean.TaggedItem;

/**
 * Carries only the ids of a synced contact: entry id and key, plus the local contact and group row
 * ids.
 */
public final class ContactIds extends TaggedItem implements EntryIdentity {
  private long contactId;
  private long groupRowId;

  public void setContactId(long value) {
    contactId = value;
  }

  public void setGroupRowId(long value) {
    groupRowId = value;
  }

  public long getContactId() {
    return contactId;
  }

  public long getGroupRowId() {
    return groupRowId;
  }

  /** The server id, kept in the entry id. */
  public String getMasterId() {
    return getName();
  }

  public void setMasterId(String value) {
    setEntryId(value);
  }

  /** The server version, kept in the entry key. */
  public String getVersion() {
    return getDescription();
  }

  public void setVersion(String value) {
    setEntryKey(value);
  }

  /** The ChangeType ordinal of a version item, kept in the count. */
  public int getOperation() {
    return getCount();
  }
}
