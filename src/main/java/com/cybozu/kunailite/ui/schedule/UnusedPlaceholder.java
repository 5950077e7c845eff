package com.cybozu.kunailite.ui.schedule;

/**
 * 存根
 */
class UnusedPlaceholder {
}
