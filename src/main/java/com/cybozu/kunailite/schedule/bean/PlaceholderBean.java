/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.cybozu.kunailite.schedule.bean;

public class PlaceholderBean {
}
