/*
 * Mutable holder for a folder's sync flag, type, name and id.
 */
package com.cybozu.kunailite.message;

/*
 * package
 */
class NavigationState {

    boolean syncEnabled;
    int folderType;
    String folderName, folderId;

    NavigationState(MessageListFragment messagelistfragmentRef) {
        super();
    }

}
