/*
 * Reminder styles; getNotifyMode chooses between No and Notification.
 */
package com.cybozu.kunailite.schedule;

enum ReminderMode {
    No,
    Alarm,
    Notification;

}
