/*
 * Keeps two sync switches, one for user data and one for addresses, read once from the
 * "address_config" preferences into a shared instance. The setters and reset change only the
 * in-memory copy and return the instance for chaining. save writes both values back, so changes
 * are not persisted unless save is called.
 */
package com.cybozu.kunailite.address.contactsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class SyncSettings {
  private static SyncSettings instance;

  private boolean syncUserData;
  private boolean syncAddress;

  private SyncSettings(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "address_config", Context.MODE_PRIVATE);

    syncUserData = sharedPreferences.getBoolean("is_sync_user_data", false);
    syncAddress = sharedPreferences.getBoolean("is_sync_address", false);
  }

  public static SyncSettings getInstance(Context context) {
    synchronized (SyncSettings.class) {
      if (instance == null) {
        // Later calls with another context reuse this instance and do not reread the preferences.
        instance = new SyncSettings(context);
      }
    }

    return instance;
  }

  public SyncSettings setSyncAddress(boolean value) {
    syncAddress = value;
    return this;
  }

  public boolean isSyncUserData() {
    return syncUserData;
  }

  public SyncSettings reset() {
    syncAddress = false;
    syncUserData = false;

    return this;
  }

  public void save(Context context) {
    Editor editor = context.getSharedPreferences(
        "address_config", Context.MODE_PRIVATE).edit();
    editor.putBoolean("is_sync_user_data", syncUserData);
    editor.putBoolean("is_sync_address", syncAddress);
    // commit writes synchronously before returning.
    editor.commit();
  }

  public SyncSettings setSyncUserData(boolean value) {
    syncUserData = value;
    return this;
  }

  public boolean isSyncAddress() {
    return syncAddress;
  }
}
