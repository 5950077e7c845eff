package com.cybozu.kunailite.schedule;

import android.media.MediaPlayer;

/**
 * Releases the reminder's player when the tone has played out.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {

    final ScheduleNotificationActivity activity;

    CompletionListener(ScheduleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.releasePlayer();
    }
}
