package com.cybozu.kunailite.remoteconfig;

/**
 * Marker type passed to the fetch task's constructor.
 */
class ConstructorTag {
}
