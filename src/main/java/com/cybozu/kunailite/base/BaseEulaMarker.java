/*
 * An empty type with no members, used as the marker argument of EasyReceiverRegistrar's
 * constructor.
 */
package com.cybozu.kunailite.base;

class BaseEulaMarker {
}
