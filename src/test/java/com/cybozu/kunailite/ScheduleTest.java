package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** The schedule driven by taps from the app's start against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleTest extends SyncedTest {

    /** The week list with banners and holidays, its weeks, the month calendar and an event's detail. */
    @Test
    public void weekMonthAndDetail() {
        assertShows("Meeting:Project kickoff", "10:00 - 11:00", "Room A", "Trade fair", "Office closes at 17:00");
        app.tap(app.screen().split("\n")[1].trim());
        app.tap("Next week");
        assertFalse(app.screen(), app.screen().contains("Project kickoff"));
        assertShows("Meeting:Team standup");
        app.tap(app.screen().split("\n")[1].trim());
        app.tap("Today");
        app.tap("Meeting:Project kickoff");
        assertShows("Event details", "Agenda in the shared folder", "Bob Brown", "Room A", "agenda.txt", "I will bring the slides.");
        app.back();
        app.tap("schedule_tool_calendar");
        assertShows("Sun", "Sat", "31");
        LocalDate today = LocalDate.now();
        app.tap("20");
        assertShows(String.format("%d/%02d/20(", today.getYear(), today.getMonthValue()));
        // The title's dropdown changes the month, keeping the day; the next month has the weekly standup on Mondays
        app.tap(today.getYear() + "/" + today.getMonthValue());
        app.tap("Next month");
        LocalDate next = today.withDayOfMonth(20).plusMonths(1);
        assertShows(next.getYear() + "/" + next.getMonthValue(), String.format("%d/%02d/20(", next.getYear(), next.getMonthValue()));
        int monday = next.with(java.time.temporal.TemporalAdjusters.firstInMonth(java.time.DayOfWeek.MONDAY)).getDayOfMonth();
        app.tap(String.valueOf(monday));
        assertShows("Meeting:Team standup");
        app.tap(next.getYear() + "/" + next.getMonthValue());
        app.tap("Previous month");
        assertShows(today.getYear() + "/" + today.getMonthValue(), String.format("%d/%02d/%02d(", today.getYear(), today.getMonthValue(), monday));
    }

    /** An event's attachment is downloaded from the stand-in and then opened in a viewer. */
    @Test
    public void attachmentOpened() throws Exception {
        android.content.ComponentName viewer = app.textViewer();
        app.tap("Meeting:Project kickoff");
        app.tap("agenda.txt");
        app.runDownload();
        app.await("agenda.txt");
        app.tap("agenda.txt");
        android.content.Intent view = app.others.get(app.others.size() - 1);
        assertEquals(viewer, view.resolveActivity(app.app.getPackageManager()));
        assertEquals("1. Goals\n2. Schedule\n3. Budget", app.openedText());
    }

    /** An edited title, a new event and a comment reach the stand-in and show in the app. */
    @Test
    public void editCreateAndComment() {
        app.tap("Meeting:Project kickoff");
        app.tap("Edit");
        app.tap("sc_schedule_title=Kickoff moved");
        app.tap("confirm_bar_ok");
        assertShows("Meeting:Kickoff moved", "10:00 - 11:00");
        app.tap("browser_tool_popupmenu");
        app.tap("New");
        app.tap("sc_schedule_title=Planning");
        app.tap("confirm_bar_ok");
        assertShows("Planning");
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
        assertShows("Planning", "Meeting:Kickoff moved");
        // A comment posted from the event's comments reaches the stand-in and comes back;
        // opening them never fails in the background
        app.tap("Meeting:Kickoff moved");
        java.util.List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        for (int i = 0; i < 4; i++) {
            app.tap("Add comment");
            assertShows("I will bring the slides.");
            app.back();
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals("[]", failures.toString());
        app.tap("Add comment");
        app.tap("Add comment");
        app.tap("text=See you there");
        app.tap("Post");
        assertShows("Alice Adams", "See you there", "I will bring the slides.");
    }

    /** A pull down on the week list brings an event added, one changed and one removed on the stand-in. */
    @Test
    public void pullBringsServerChanges() {
        server.put("event id=106 type=normal public=public plan=Meeting title=Review start=\"@1 14:00\" end=\"@1 15:00\" users=1 creator=2 created=@0");
        server.put("event id=100 title=\"Kickoff moved\"");
        server.remove("event", "102");
        assertShows("Meeting:Project kickoff", "Trade fair");
        app.pull("store_house_ptr_frame");
        Connected.await(app);
        assertShows("Meeting:Review", "Meeting:Kickoff moved");
        assertFalse(app.screen(), app.screen().contains("Trade fair") || app.screen().contains("Project kickoff"));
    }

    /**
     * A reused event is a new one beside the old (a copy that would book a room twice is
     * refused); an event deleted, and one occurrence of a repeat; a delete while the stand-in is
     * away is kept as pending and sent by the next sync.
     */
    @Test
    public void reuseAndDelete() throws Exception {
        // the copy of an event in Room A would book the room twice: the stand-in refuses it
        app.tap("Meeting:Project kickoff");
        app.tap("Reuse");
        app.tap("sc_schedule_title=Kickoff review");
        app.tap("confirm_bar_ok");
        assertShows("The facility Room A is already booked at that time.", "GRN_SCHD_13208");
        app.tap("OK");
        app.tap("confirm_bar_cancel");
        app.back();
        app.tap("Trade fair");
        app.tap("Reuse");
        app.tap("sc_schedule_title=Trade fair setup");
        app.tap("confirm_bar_ok");
        assertShows("Trade fair setup", "Trade fair\n");
        assertEquals(Arrays.asList("10"), server.values("event", "title", "Trade fair setup", "orgs"));
        assertEquals(Arrays.asList("102"), server.values("event", "title", "Trade fair", "id"));
        app.tap("Trade fair setup");
        app.tap("browser_tool_popupmenu");
        app.tap("Delete");
        app.tap("Yes");
        assertFalse(app.screen(), app.screen().contains("Trade fair setup"));
        assertEquals(Arrays.asList(), server.values("event", "title", "Trade fair setup", "id"));
        app.tap("Meeting:Team standup");
        app.tap("browser_tool_popupmenu");
        app.tap("Delete");
        app.tap("Yes");
        app.tap("This event only");
        app.tap("OK");
        assertFalse(app.screen(), app.screen().contains("Team standup"));
        assertEquals(2, server.values("event", "id", "101", "except").get(0).split(",").length);
        // with the stand-in away the delete is kept as a pending change, sent by the next sync
        app.tap("Meeting:Project kickoff");
        int port = server.port();
        server.stop();
        app.tap("browser_tool_popupmenu");
        app.tap("Delete");
        app.tap("Yes");
        assertEquals("PendingActivity", app.current.getClass().getSimpleName());
        app.tap("pending_sync");
        Connected.await(app);
        server = StubServer.start(port);
        app.back();
        app.tap("ic_drawer");
        app.tap("Sync now");
        Connected.await(app);
        assertEquals(Arrays.asList(), server.values("event", "id", "100", "title"));
    }

    /**
     * A search with no target gets the app's message; Bob's and Room A's schedules over
     * this week, a page each; alice joins Bob's day off from there and leaves it again; the search
     * comes back as a history row.
     */
    @Test
    public void searchJoinAndLeave() {
        app.tap("browser_tool_popupmenu");
        app.tap("Search");
        app.tap("Users and facilities");
        app.tap("sc_fs_search");
        assertShows("The search cannot start.", "No user or facility is chosen.");
        app.tap("OK");
        app.tap("sc_fs_lay_member");
        app.tap("Project team");
        // Back from a search within the group leaves the group's members on the screen.
        app.tap("search=Carol");
        app.back();
        assertShows("Bob Brown", "Carol Clark");
        app.tap("Bob Brown");
        app.tap("OK");
        app.tap("sc_fs_lay_facility");
        app.tap("Project team");
        app.tap("Room A");
        app.tap("OK");
        app.tap("sc_fs_search");
        assertShows("Bob Brown(1/2)", "Holiday:Day off", "Meeting:Team standup");
        app.tap("common_tool_next");
        assertShows("Room A(2/2)", "Meeting:Project kickoff");
        app.tap("common_tool_previous");
        app.tap("Holiday:Day off");
        app.tap("Join");
        app.tap("Yes");
        assertEquals(Arrays.asList("2,1"), server.values("event", "id", "103", "users"));
        app.tap("Leave");
        app.tap("Yes");
        assertEquals(Arrays.asList("2"), server.values("event", "id", "103", "users"));
        assertShows("Join");
        // Leaving "this and later" of a repeat and joining one occurrence show the event the stand-in made
        app.back();
        app.tap("Meeting:Team standup");
        app.tap("Leave");
        app.tap("Yes");
        app.tap("This and later events");
        app.tap("OK");
        assertEquals(Arrays.asList("1,2,3", "2,3"), server.values("event", "title", "Team standup", "users"));
        assertShows("Join", "Every Monday", server.values("event", "users", "2,3", "r_end_date").get(0));
        app.tap("Join");
        app.tap("Yes");
        app.tap("This event only");
        app.tap("OK");
        assertEquals(Arrays.asList("1,2,3", "2,3", "2,3,1"), server.values("event", "title", "Team standup", "users"));
        assertShows("Leave", "Alice Adams");
        app.back();
        app.back();
        app.back();
        assertShows("Meeting:Project kickoff");
        assertFalse(app.screen(), app.screen().contains("Day off"));
        // the search is offered again as a history row, with its targets
        app.tap("browser_tool_popupmenu");
        app.tap("Search");
        app.tap("Recent: Bob Brown,Room A");
        assertShows("Attendees\n  1\n  Bob Brown\n", "Facilities\n  1\n  Room A\n");
        app.tap("sc_fs_search");
        assertShows("Bob Brown(1/2)", "Holiday:Day off");
    }

    /** Free time of alice, Bob and Room A this week; a candidate booked becomes their event. */
    @Test
    public void freeTimeBooked() {
        // Carol has Room A late today
        server.put("event id=113 type=normal public=public plan=Meeting title=Late start=\"@0 19:00\" end=\"@0 20:00\" users=3 facilities=30 creator=3 created=@-1");
        app.tap("browser_tool_popupmenu");
        app.tap("Search");
        app.tap("Find free time");
        app.tap("sc_fs_lay_member");
        app.tap("Project team");
        app.tap("Bob Brown");
        app.tap("OK");
        app.tap("sc_fs_lay_facility");
        app.tap("Project team");
        app.tap("Room A");
        app.tap("OK");
        app.tap("sc_fs_search");
        // Bob's private visit today and the kickoff in Room A tomorrow leave gaps around them
        assertShows("08:00 - 15:00\n  16:00 - 19:00\n", "08:00 - 10:00\n  11:00 - 20:00\n");
        app.tap("11:00 - 20:00");
        assertShows("New event", "11:00", "20:00", "Alice Adams", "Bob Brown", "Room A");
        app.tap("sc_schedule_title=Design review");
        app.tap("confirm_bar_ok");
        assertEquals(Arrays.asList("1,2"), server.values("event", "title", "Design review", "users"));
        assertEquals(Arrays.asList("30"), server.values("event", "title", "Design review", "facilities"));
        // the booked slot is no longer free
        assertFalse(app.screen(), app.screen().contains("11:00 - 20:00"));
        // with Room B too, "any one of them" finds the evening free in Room B
        app.back();
        app.tap("sc_fs_lay_facility");
        app.tap("All facilities");
        app.tap("Meeting rooms");
        app.tap("Room B");
        app.tap("OK");
        app.tap("sc_fs_facility_condition");
        app.tap("Any one of them");
        app.tap("sc_fs_search");
        assertShows("16:00 - 19:00\n  Room A\n", "16:00 - 20:00\n  Room B\n");
    }
}
