/*
 * Lists six folder kinds, among them received, sent, draft and trash.
 */
package com.cybozu.kunailite.message.type;

public enum FolderKind {
    ROOT, RECEIVED, SENT, DRAFT, TRASH, USER_FOLDER;
}
