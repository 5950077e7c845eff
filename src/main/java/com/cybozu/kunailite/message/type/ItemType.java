/*
 * Distinguishes two kinds of item: a message or a folder.
 */
package com.cybozu.kunailite.message.type;

public enum ItemType {
    MESSAGE, FOLDER;
}
