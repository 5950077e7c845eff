/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cybozu.kunailite.message.adapter;

class AddressHolderKey {
}
