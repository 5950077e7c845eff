package com.cybozu.kunailite.common.log.file;

/**
 * Empty type used only as an extra constructor parameter.
 */
class SyntheticMarker {
}
