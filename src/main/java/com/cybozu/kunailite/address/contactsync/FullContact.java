/*
 * Extends the base contact with split names, organization, postal address, work phones and fax
 * numbers, and adds rows for them after the base class's rows. buildOperations calls the base
 * version first, so the raw contact insert at index rowContactId comes before every data row that
 * refers back to it. Each optional row is built only when at least one of its fields is non-null,
 * and only the non-null columns are written.
 */
package com.cybozu.kunailite.address.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FullContact extends BaseContact implements EntryIdentity {
  private String familyName;
  private String givenName;
  private List workPhones;
  private List faxNumbers;
  private String organizationName;
  private String street;
  private String postalCode;

  @Override
  public ArrayList buildOperations(Context context, int rowContactId,
      ArrayList operationList, long groupRowId) {
    // Must run first, because it appends the raw contact insert that rowContactId names.
    super.buildOperations(context, rowContactId, operationList, groupRowId);

    // Set name
    if (givenName != null || familyName != null || getDisplayName() != null
        || phoneticGivenName != null || phoneticFamilyName2 != null) {
      // A single name row carries all five name parts; a contact with only a family name gets a
      // row with just FAMILY_NAME set.
      Builder builder = ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

      if (givenName != null) {
        builder.withValue(StructuredName.GIVEN_NAME, givenName);
      }
      if (familyName != null) {
        builder.withValue(StructuredName.FAMILY_NAME, familyName);
      }
      if (getDisplayName() != null) {
        builder.withValue(StructuredName.DISPLAY_NAME, getDisplayName());
      }
      if (phoneticGivenName != null) {
        builder.withValue(StructuredName.PHONETIC_GIVEN_NAME,
            phoneticGivenName);
      }
      if (phoneticFamilyName2 != null) {
        builder.withValue(StructuredName.PHONETIC_FAMILY_NAME,
            phoneticFamilyName2);
      }

      operationList.add(builder.withYieldAllowed(true).build());
    }

    // Set organization
    if (organizationName != null
        || getJobTitle() != null) {

      // The organization is always typed as work; COMPANY and TITLE are each set only when
      // present, and the title is read from the base class.
      Builder builder = ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
          .withValue(Organization.TYPE, Organization.TYPE_WORK);

      if (organizationName != null) {
        builder.withValue(Organization.COMPANY, organizationName);
      }

      if (getJobTitle() != null) {
        builder.withValue(Organization.TITLE, getJobTitle());
      }

      operationList.add(builder.withYieldAllowed(true).build());
    }

    // Set postal address
    if (street != null || postalCode != null) {
      // Writes one work postal row holding street and postcode; no other address columns are set.
      Builder builder = ContentProviderOperation
          .newInsert(Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
          .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
          .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);

      if (street != null) {
        builder.withValue(StructuredPostal.STREET, street);
      }
      if (postalCode != null) {
        builder.withValue(StructuredPostal.POSTCODE, postalCode);
      }

      operationList.add(builder.withYieldAllowed(true).build());
    }

    // Set work phone
    if (workPhones != null) {
      // Each work phone gets its own Phone row typed TYPE_WORK, separate from the base class's
      // mobile rows.
      Iterator iterator = workPhones.iterator();
      while (iterator.hasNext()) {
        String workPhone = (String) iterator.next();
        operationList.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, workPhone)
            .withValue(Phone.TYPE, Phone.TYPE_WORK)
            .withYieldAllowed(true)
            .build());
      }
    }

    // Set fax number
    if (faxNumbers != null) {
      // Fax numbers share the Phone mime type and are told apart only by TYPE_FAX_WORK.
      Iterator iterator = faxNumbers.iterator();
      while (iterator.hasNext()) {
        String fax = (String) iterator.next();
        operationList.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, rowContactId)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, fax)
            .withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
            .withYieldAllowed(true)
            .build());
      }
    }

    return operationList;
  }

  /**
   * A raw list like the base class's phone lists; its elements must be Strings when operations are
   * built.
   */
  public void setFaxNumbers(List list) {
    faxNumbers = list;
  }

  public void setWorkPhones(List list) {
    workPhones = list;
  }

  public void setOrganizationName(String str) {
    organizationName = str;
  }

  public void setFamilyName(String str) {
    familyName = str;
  }

  public void setGivenName(String str) {
    givenName = str;
  }

  public void setStreet(String str) {
    street = str;
  }

  public void setPostalCode(String str) {
    postalCode = str;
  }

  public String getOrganizationName() {
    return organizationName;
  }

  public String getFamilyName() {
    return familyName;
  }

  public List getFaxNumbers() {
    return faxNumbers;
  }

  public String getGivenName() {
    return givenName;
  }

  public List getWorkPhones() {
    return workPhones;
  }

  public String getStreet() {
    return street;
  }

  public String getPostalCode() {
    return postalCode;
  }
}
