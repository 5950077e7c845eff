/*
 * Edit kinds for an item: add it, modify it or remove it.
 */
package com.cybozu.kunailite.common.constant;

public enum EditAction {
    ADD, MODIFY, REMOVE;
}
