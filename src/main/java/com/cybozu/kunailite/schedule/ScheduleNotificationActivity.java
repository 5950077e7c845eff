/*
 * Shows a schedule alert. onCreate reads the event list from the launching intent, plays the
 * default notification sound and vibrates according to the ringer mode, then opens one dialog per
 * event. Each dialog's dismissal calls dialogDismissed, which counts closed dialogs against the
 * event count and finishes the activity at the last one. onDestroy then stops any sound still
 * playing, cancels vibration and cancels the timer.
 */
package com.cybozu.kunailite.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.alarm.AlarmedStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * スケジュール通知
 * 
 */
public class ScheduleNotificationActivity extends Activity {

    /**
     * マルチメディア
     */
    private MediaPlayer mediaPlayer;

    /**
     * バイブレーション
     */
    private Vibrator vibrator;

    /**
     * オーディオマネージャ
     */
    private AudioManager audioManager;

    /**
     * アクションから渡されたイベントの配列
     */
    ArrayList events;

    /**
     * 閉じられたダイアログの数
     */
    int dismissedCount = 0;

    /**
     * タイマー
     */
    private Timer timer = new Timer();

    /**
     * ダイアログが閉じられた数を数え、全て閉じられたら終了する
     */
    static void dialogDismissed(ScheduleNotificationActivity activity) {
        // The count belongs to this activity: with three events, the third call raises it to 3,
        // equal to events.size(), and finishes.
        activity.dismissedCount++;
        if (activity.dismissedCount == activity.events.size()) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // The list sits under TRANS_KEY_SCHEDULE_TO_NOTIFY inside the SCHEDULE_ALARM_EXTRA bundle,
        // so both keys must match the sender's.
        Bundle b = intent.getBundleExtra("SCHEDULE_ALARM_EXTRA");
        this.events = 
            (ArrayList) b.get("TRANS_KEY_SCHEDULE_TO_NOTIFY");
        
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        try {
            // Sound plays only in normal ringer mode, and looping keeps it going until it is
            // stopped.
            if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                Uri alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                this.mediaPlayer.setDataSource(this, alertUri);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
                // アラームを1秒後に停止
                this.timer.schedule(new StopSoundTask(this), 1000);
            }
        } catch (IOException e) {
            // A failure in setDataSource or prepare is only logged, so vibration and the dialogs
            // still follow.
            Logger.warning(e);
        }

        // Vibration runs in normal and vibrate modes, but not in silent mode.
        if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                || this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            // Wait 0 ms, then vibrate for 1000 ms; repeat index -1 plays the pattern once.
            long[] pattern = { 0, 1000 };
            this.vibrator.vibrate(pattern, -1);
        }        
        
        for (EventBean event : (ArrayList<EventBean>) this.events) {
            String startTime = KunaiCommonUtil.formatDateMillis(event.getStartTime(), "HH:mm");
            String endTime = KunaiCommonUtil.formatDateMillis(event.getEndTime(), "HH:mm");
            // For a start at 9:05 and an end at 10:30, the title is 09:05-10:30.
            String title = startTime + "-" + endTime;
            
            // Records the event's start time under its id in AlarmedStore, once for each event
            // shown.
            AlarmedStore.getInstance().setAlarmTime(event.getEventId(), event.getStartTime(), this);
            // ダイアログの表示
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setIcon(R.drawable.common_dialog_info)
            .setTitle(title);
            
            // The message is location, ':' and detail when h.e returns false for both; only the
            // location or only the detail when just one passes; and '--' when h.e returns true for
            // both.
            String msg = "";
            if (!androidx.core.app.h.e(event.getLocation())) {
                msg = event.getLocation();
                if (!androidx.core.app.h.e(event.getDetail())) {
                    msg += ":";
                }
                msg = msg + "";
            }
            if (!androidx.core.app.h.e(event.getDetail())) {
                msg = msg + event.getDetail();
            } else if (androidx.core.app.h.e(event.getLocation())) {
                msg = msg + "--";
            }
            builder.setMessage(msg);
            
            builder.setPositiveButton(this.getString(R.string.ok), new OkClickListener(this));
            
            AlertDialog alert = builder.create();
            // Every dialog reports its dismissal, so the activity stays open until all dialogs are
            // closed.
            alert.setOnDismissListener(new DismissListener(this));
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseResources();
    }

    /**
     * リソース開放処理
     */
    final void releaseResources() {
        // The player is released only while it is playing; a null field means releasePlayer has
        // already run.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.releasePlayer();
            }
        }
        this.vibrator.cancel();
        // Cancelling the timer drops the pending stop-sound task so it cannot run after destroy.
        this.timer.cancel();
        this.timer.purge();
    }

    /**
     * メディアプレイヤーのリリース
     */
    final void releasePlayer() {
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
        // Nulling the field lets releaseResources skip a player that is already released.
        this.mediaPlayer = null;
    }

}
