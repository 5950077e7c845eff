package com.cybozu.kunailite.common;

// Marker parameter type for the package-private DownloadTask constructor.
class PlaceholderToken {
}
