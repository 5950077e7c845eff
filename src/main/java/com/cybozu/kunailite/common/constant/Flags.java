/*
 * One global mutable Boolean that starts as null, a third state besides true and false.
 */
package com.cybozu.kunailite.common.constant;

public class Flags {

    public static Boolean enabled = null;

}
