package com.cybozu.kunailite.address.contactsync;

/**
 * Shared setters for the entry id and key, so FullContact and ContactIds can be filled the same
 * way.
 */
public interface EntryIdentity {
  void setEntryId(String str);

  void setEntryKey(String str);
}
