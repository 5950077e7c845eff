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
}
