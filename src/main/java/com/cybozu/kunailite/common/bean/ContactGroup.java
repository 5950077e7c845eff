/*
 * A ContactInfo that also carries an untyped ArrayList of items, kept and returned as the same
 * reference the caller passed in.
 */
package com.cybozu.kunailite.common.bean;

import java.util.ArrayList;

public class ContactGroup extends ContactInfo {
    private ArrayList items;

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }

}
