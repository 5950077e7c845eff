package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.cybozu.kunailite.schedule.bean.EventBean;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Schedule tools: pickers, user and facility profiles, settings and reminders, from the app's start. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleToolsTest extends SyncedTest {

    /** The first text of the dialog on top (its title). */
    private String dialogTitle() {
        return app.screen().split("\\[dialog\\]\n")[1].split("\n")[0].trim();
    }

    /** Turns a wheel of the dialog on top (by its id name, or the only one) one step on, as a finger's tap just below its middle does. */
    private void turn(String wheel) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = wheel(dialog.getWindow().getDecorView(), wheel);
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() * 5 / 6f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // The wheel rolls on as the dialog's frames are drawn.
        View window = dialog.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(frame);
        }
        app.idle();
    }

    private static View wheel(View v, String name) {
        if (v instanceof NumberPicker && (name == null || v.getId() != View.NO_ID && name.equals(v.getResources().getResourceEntryName(v.getId())))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = wheel(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The member, facility, date-time, date and time pickers of the event editor give back what was picked. */
    @Test
    public void editorPickers() throws Exception {
        app.tap("browser_tool_popupmenu");
        app.tap("New");
        app.tap("sc_members_root_layout");
        app.tap("Project team");
        app.tap("Bob Brown");
        app.tap("OK");
        assertShows("ScheduleEditActivity", "Alice Adams\n  Bob Brown");
        app.tap("sc_facilities_root_layout");
        app.tap("All facilities");
        app.tap("Meeting rooms");
        app.tap("Room A");
        app.tap("OK");
        assertShows("Facilities\n  1\n  Room A");

        // date and time: the next day, an hour later
        app.tap("sc_edit_time_root_layout");
        app.tap("start_lay");
        Calendar picked = Calendar.getInstance();
        picked.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(dialogTitle()));
        turn("day");
        turn("hour");
        picked.add(Calendar.DATE, 1);
        picked.set(Calendar.HOUR_OF_DAY, (picked.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(picked.getTime()), dialogTitle());
        app.tap("OK");
        app.tap("OK");
        assertShows("Start\n  " + new SimpleDateFormat("yyyy/MM/dd(E)\n  HH:mm").format(picked.getTime()));

        // a period's end date: one day on
        app.tap("Period");
        app.tap("sc_edit_time_root_layout");
        app.tap("end_lay");
        Calendar end = Calendar.getInstance();
        end.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(dialogTitle()));
        turn("day");
        end.add(Calendar.DATE, 1);
        app.tap("OK");
        app.tap("OK");
        assertShows("End\n  " + new SimpleDateFormat("yyyy/MM/dd(E)").format(end.getTime()));

        // a repeating event's start time: an hour later
        app.tap("Repeating");
        app.tap("r_sc_edit_time_root_layout");
        app.tap("start_lay");
        String[] time = dialogTitle().split(":");
        turn("hour");
        String later = String.format("%02d:%s", (Integer.parseInt(time[0]) + 1) % 24, time[1]);
        app.tap("OK");
        app.tap("OK");
        assertShows("Time\n  " + later + "\n");
    }

    /** A facility's and a user's profile, reached from an event's facilities and members, and what they start. */
    @Test
    public void facilityAndUserProfiles() {
        // booked on the server late today (searches reach up to the coming Sunday, today at least)
        server.put("event id=112 type=normal public=public plan=\"\" title=\"Late check\" start=\"@0 23:00\" end=\"@0 23:59\" users=2 facilities=30 creator=2 created=\"@-1 08:00\"");
        app.tap("Meeting:Project kickoff");
        app.tap("Room A");
        app.tap("Room A");
        assertShows("FacilityInfoActivity", "Room A", "Meeting room, 8 seats");
        app.tap("New");
        assertShows("ScheduleEditActivity", "Facilities\n  1\n  Room A");
        app.back();
        app.tap("Search");
        assertShows("ScheduleTargetSearchResultActivity", "Room A(1/1)", "Late check");
        app.back();
        app.back();
        app.back();

        app.tap("Bob Brown");
        app.tap("Bob Brown");
        assertShows("UserInfoActivity", "bob@example.com", "Engineer", "Development", "0102");
        app.tap("call_phone");
        app.tap("Yes");
        Intent call = shadowOf(app.current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0102", call.getDataString());
        app.tap("Search");
        app.tap("Search this user's events");
        assertShows("ScheduleTargetSearchResultActivity", "Bob Brown(1/1)", "Late check");
        app.back();
        app.tap("New");
        app.tap("New event with this user");
        assertShows("ScheduleEditActivity", "Attendees\n  2\n  Alice Adams\n  Bob Brown");
        app.back();
        app.tap("New");
        app.tap("New message to this user");
        assertShows("MessageEditActivity", "To\n  1\n  Bob Brown");
    }

    /** Sync range, reminder minutes and signature take effect; a reminder alarm fires a notification whose tap opens the reminder. */
    @Test
    public void settingsAndReminder() throws Exception {
        // an old event (outside one week back) and one in half an hour, both booked on the server
        server.put("event id=110 type=normal public=public plan=\"\" title=\"Budget review\" start=\"@-10 10:00\" end=\"@-10 11:00\" users=1 creator=2 created=\"@-12 08:00\"");
        Instant start = Instant.now().truncatedTo(ChronoUnit.MINUTES).plus(Duration.ofMinutes(30));
        server.put("event id=111 type=normal public=public plan=\"\" title=\"Call back\" start=" + start + " end=" + start.plus(Duration.ofHours(1))
                + " users=1 creator=2 created=\"@-1 08:00\"");
        app.tap("browser_tool_popupmenu");
        app.tap("Settings");
        assertShows("1 week", "5 minutes");
        app.tap("bs_lay_setting_sign");
        app.tap("sign_txt=Alice, sales");
        app.tap("confirm_bar_ok");
        assertShows("Alice, sales");
        app.tap("1 week");
        app.tap("2 weeks");
        app.tap("5 minutes");
        turn(null);
        app.back();
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);

        // The alarm is set from the stored event and the reminder minutes; as it goes off, a notification tells of the event
        AlarmManager alarms = app.app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            android.os.Bundle extra = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getBundleExtra("SCHEDULE_ALARM_EXTRA");
            if (extra != null && "Call back".equals(((java.util.List<EventBean>) extra.get("TRANS_KEY_SCHEDULE_TO_NOTIFY")).get(0).getDetail())) {
                reminder = a;
            }
        }
        assertNotNull("reminder alarm", reminder);
        assertEquals(start.minus(Duration.ofMinutes(6)).toEpochMilli(), reminder.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(reminder);
        app.idle();
        String when = new SimpleDateFormat("HH:mm").format(start.toEpochMilli()) + "-" + new SimpleDateFormat("HH:mm").format(start.plus(Duration.ofHours(1)).toEpochMilli());
        Notification notice = null;
        for (Notification n : shadowOf(app.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Call back".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                notice = n;
            }
        }
        assertNotNull("reminder notification", notice);
        assertEquals(when, String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)));
        notice.contentIntent.send();
        app.idle();
        app.follow();
        assertShows("TempWakeUpActivity", when, "Call back");
        app.tap("OK");

        // The next sync reached two weeks back; a comment starts with the signature
        app.tap(app.screen().split("\n")[1].trim());
        app.tap("Previous week");
        app.tap(app.screen().split("\n")[1].trim());
        app.tap("Previous week");
        assertShows("Budget review");
        app.tap(app.screen().split("\n")[1].trim());
        app.tap("Today");
        app.tap("Meeting:Project kickoff");
        app.tap("Add comment");
        app.tap("Add comment");
        assertShows("--\nAlice, sales");
        app.tap("Post");
        assertShows("Alice Adams", "Alice, sales", "I will bring the slides.");
    }
}
