/*
 * Two kinds of address book, each carrying a title and a removal-message string resource, a
 * user-list flag and a priority, and each acting as a factory for its matching service and local
 * store. Both factories branch on titleResId, so PERSONAL_BOOK gets AddressCardService and
 * AddressMapStore, while USER_LIST gets UserService and UserMapStore.
 */
package com.cybozu.kunailite.address.contactsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.service.AddressService;
import com.cybozu.kunailite.address.service.soap.AddressCardService;
import com.cybozu.kunailite.address.service.soap.UserService;
import com.cybozu.kunailite.address.store.AddressStore;
import com.cybozu.kunailite.address.store.sqlite.AddressMapStore;
import com.cybozu.kunailite.address.store.sqlite.UserMapStore;

public enum AddressBookType {
  PERSONAL_BOOK(R.string.personal_card_for_group, R.string.remove_address_book,
      false, 5), USER_LIST(R.string.user_list, R.string.remove_user_list, true, 3);

  private final int titleResId;
  private final int removeMessageResId;
  private final boolean userList;
  private final int priority;

  /**
   * The third argument becomes userList, which is true only for USER_LIST.
   */
  private AddressBookType(int titleResId, int messageResId,
      boolean type, int priority) {
    this.titleResId = titleResId;
    this.removeMessageResId = messageResId;
    this.userList = type;
    this.priority = priority;
  }

  public AddressService createView(Context context) {
    if (this.titleResId == R.string.personal_card_for_group) {
      return new AddressCardService(context);
    } else {
      return new UserService(context);
    }
  }

  public int getTitleResId() {
    return titleResId;
  }

  public int getRemoveMessageResId() {
    return removeMessageResId;
  }

  public int getPriority() {
    return priority;
  }

  public boolean isUserList() {
    return userList;
  }

  /**
   * Uses the same titleResId test as createView, so a book's service and store always pair up.
   */
  public AddressStore createRepository(SQLiteDatabase db) {
    if (titleResId == R.string.personal_card_for_group) {
      return new AddressMapStore(db);
    } else {
      return new UserMapStore(db);
    }
  }

}
