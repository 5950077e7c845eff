/*
 * A reduced contact that adds only a name row and a job-title row to the base class's operations,
 * with no given or family name, company, address, work phones or faxes.
 */
package com.cybozu.kunailite.address.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;

public final class SimpleContact extends BaseContact {
  @Override
  public ArrayList buildOperations(Context context, int rowContactId,
      ArrayList operationList, long groupRowId) {
    // Runs first so the raw contact insert sits at index rowContactId before these rows refer back
    // to it.
    super.buildOperations(context, rowContactId, operationList, groupRowId);

    // Set name
    if (getDisplayName() != null ||
        this.phoneticGivenName != null ||
        this.phoneticFamilyName2 != null) {
      // Only the non-null parts among display name and the two phonetic names are set on this row.
      Builder builder = ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

      if (phoneticGivenName != null) {
        builder.withValue(StructuredName.PHONETIC_GIVEN_NAME,
            phoneticGivenName);
      }
      if (phoneticFamilyName2 != null) {
        builder.withValue(StructuredName.PHONETIC_FAMILY_NAME,
            phoneticFamilyName2);
      }
      if (getDisplayName() != null) {
        builder.withValue(StructuredName.DISPLAY_NAME, getDisplayName());
      }

      operationList.add(builder.withYieldAllowed(true).build());
    }

    // Set organization
    if (getJobTitle() != null) {
      // The organization row holds only the title, typed as work, with no company.
      operationList.add(ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
          .withValue(Organization.TITLE, getJobTitle())
          .withValue(Organization.TYPE, Organization.TYPE_WORK)
          .withYieldAllowed(true)
          .build());
    }

    return operationList;
  }
}
