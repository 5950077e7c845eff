package com.cybozu.kunailite.schedule;

import java.util.TimerTask;

/**
 * Stops the looping reminder tone when the timer fires.
 */
class StopSoundTask extends TimerTask {

    final ScheduleNotificationActivity activity;

    StopSoundTask(ScheduleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.releaseResources();
    }
}
