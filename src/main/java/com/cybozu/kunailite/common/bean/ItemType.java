/*
 * Two values telling a query whether it targets a Module or an Item.
 */
package com.cybozu.kunailite.common.bean;

public enum ItemType {
    Module,
    Item;
}
