/*
 * Holds the id and display name of one folder for the move dialog; the constructor without folder
 * values sets both to empty strings.
 */
package com.cybozu.kunailite.mail;

class FolderEntry {
    String folderId;
    String folderName;

    public FolderEntry(FolderDialogFragment fragment) {
        this.folderId = "";
        this.folderName = "";
    }

    public FolderEntry(FolderDialogFragment fragment, String folderId, String folderName) {
        this.folderName = folderName;
        this.folderId = folderId;
    }
}
