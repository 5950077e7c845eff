/*
 * Empty package-private class with no members.
 */
package com.cybozu.kunailite.schedule.alarm;

class AlarmMarker {
}
