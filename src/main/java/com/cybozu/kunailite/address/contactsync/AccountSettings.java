/*
 * Works out which contacts account name and type the app writes raw contacts under, probes for it
 * once, and keeps the result in the "Account" preferences. The private constructor reads the
 * stored values. When the "is_load" flag is unset, it inserts a throwaway raw contact with no
 * account, reads back what the provider assigned, and deletes it. If nothing was assigned it falls
 * back to package checks, then saves all three values. getInstance builds one shared instance on
 * first call, so the probe runs at most once per process and, once the flag is saved, not again.
 */
package com.cybozu.kunailite.address.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import com.cybozu.kunailite.common.log.Logger;

import java.util.ArrayList;

public final class AccountSettings {
  private static AccountSettings instance;

  private String accountName;
  private String accountType;
  private boolean loaded;

  private AccountSettings(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "Account", Context.MODE_PRIVATE);

    accountName = sharedPreferences.getString("name", null);
    accountType = sharedPreferences.getString("type", null);

    loaded = sharedPreferences.getBoolean("is_load", false);
    if (!loaded) {
      // Set before probing so the flag is saved as true even if the probe throws; a failed probe
      // is not retried on later launches.
      loaded = true;

      // Insert a temporary raw contact to find out which account the provider assigns by default
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
          .withValue(RawContacts.ACCOUNT_NAME, null)
          .withValue(RawContacts.ACCOUNT_TYPE, null)
          .build());
      try {
        ContentProviderResult[] results = context
            .getContentResolver()
            .applyBatch("com.android.contacts", ops);
        // The batch holds one insert, so it yields one result, and the loop leaves the id and uri
        // of that temporary raw contact.
        long contactId = 0;
        Uri uriCR = null;
        for (ContentProviderResult result : results) {
          uriCR = result.uri;
          contactId = ContentUris.parseId(result.uri);
        }

        Cursor c = context.getContentResolver().query(
            RawContacts.CONTENT_URI,
            new String[] { RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME },
            RawContacts._ID + "=?",
            new String[] { String.valueOf(contactId) },
            null);
        if (c.moveToFirst() && !c.isAfterLast()) {
          accountType = c.getString(0);
          accountName = c.getString(1);
        }

        // Removes the temporary raw contact so probing leaves no empty entry behind.
        context.getContentResolver().delete(uriCR, null, null);
        c.close();
      } catch (Exception e) {
        Logger.warning(e);
      } finally {
        ops.clear();
      }

      // Fall back to a known account when the provider assigned none
      if (accountType == null && accountName == null) {
        // A contacts-package match does not break, so a vendor address book package later in the
        // list still replaces it; a vendor match stops the loop at once.
        for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
          if (pi.packageName.equalsIgnoreCase("jp.co.sharp.android.addressbook.app")) {
            accountType = "jp.co.sharp";
            accountName = "Phone";
            break;
          } else if (pi.packageName.equalsIgnoreCase("com.android.contacts")) {
            accountType = "com.cybozu.kunailite";
            accountName = "kunai";
          }
        }
      }

      Editor editor = sharedPreferences.edit();
      editor.putBoolean("is_load", loaded);
      editor.putString("name", accountName);
      editor.putString("type", accountType);
      editor.commit();
    }
  }

  public static AccountSettings getInstance(Context context) {
    synchronized (AccountSettings.class) {
      if (instance == null) {
        // Uses the application context so the cached instance does not hold on to the caller's
        // context.
        instance = new AccountSettings(context.getApplicationContext());
      }
    }

    return instance;
  }

  public String getAccountType() {
    return accountType;
  }

  public String getAccountName() {
    return accountName;
  }
}
