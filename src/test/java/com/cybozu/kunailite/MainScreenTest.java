package com.cybozu.kunailite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.task.TaskPresenter;
import com.cybozu.kunailite.ui.NoTabBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** Main screen and navigation against the stand-in server. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    private static final List<String> MENU = Arrays.asList("Mobile mode", "Settings", "Favorites", "Notifications", "Scheduler",
            "Messages", "Workflow", "E-mail", "Space", "Bulletin board", "Sync now");

    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Installed from the app store, as the mobile-view row asks.
        org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.cybozu.kunailite", "com.android.vending");
        server = StubServer.start(0);
        app = Connected.synced(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A tap on the drawer icon of the module screen's toolbar opens the side menu. */
    private RecyclerView menu() {
        app.tap("ic_drawer");
        return app.current.findViewById(R.id.list_menu);
    }

    private List<String> rows() {
        return texts(R.id.text);
    }

    /** The texts of this view in each menu row, "" where it is hidden. */
    private List<String> texts(int id) {
        RecyclerView list = app.current.findViewById(R.id.list_menu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            rows.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return rows;
    }

    private String module() {
        return ((NoTabBarActivity) app.current).getCurrentFragment().getClass().getSimpleName();
    }

    /**
     * The menu holds the server's applications with the user's unread counts, schedule
     * opens first, and the launcher comes back here.
     */
    @Test
    public void mainScreenShowsTheServersModules() {
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        assertEquals("SchedulePageFragment", module());
        menu();
        assertEquals(MENU, rows());
        assertEquals(Arrays.asList("", "", "", "4", "1", "1", "1", "1", "", "", ""), texts(R.id.app_num));
        app.start();
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        assertEquals("SchedulePageFragment", module());
    }

    /** Once the server drops schedule, a sync takes its row away and the next module in line opens first. */
    @Test
    public void defaultModuleFollowsTheServersApplications() {
        server.put("application code=grn.schedule active=false");
        menu().getChildAt(MENU.indexOf("Sync now")).performClick();
        Connected.await(app);
        app.start();
        assertEquals("NotificationListFragment", module());
        menu();
        assertFalse(rows().toString(), rows().contains("Scheduler"));
    }

    /** Each row opens its module's screen; a web module opens its server page. */
    @Test
    public void eachRowOpensItsScreen() {
        List<String> screens = new ArrayList<>();
        for (int row = 1; row < 9; row++) {
            // By position: a module's own list may show the same titles.
            menu().getChildAt(row).performClick();
            app.idle();
            screens.add(module());
        }
        assertEquals(Arrays.asList("SystemSettingFragment", "FavoriteListFragment", "NotificationListFragment",
                "SchedulePageFragment", "MessageListFragment", "WorkflowListFragment", "MailListFragment",
                "BrowserFragment"), screens);
        assertEquals(server.baseUrl() + "/space/mobile/index", shadowOf((android.webkit.WebView) app.current.findViewById(R.id.web)).getLastLoadedUrl());
        menu().getChildAt(MENU.indexOf("Notifications")).performClick();
        app.idle();
        assertTrue(app.screen(), app.screen().contains("Travel expenses"));
    }

    /** Dragging a row by its handle moves it, and the order stays after a restart. */
    @Test
    public void draggedOrderStays() {
        RecyclerView list = menu();
        app.tap("drag_start");
        View row = list.getChildAt(MENU.indexOf("E-mail"));
        View handle = row.findViewById(R.id.drag_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * row.getHeight() * 0.3f, 0));
            app.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 3 * row.getHeight(), 0));
        app.idle();
        app.tap("drag_end");
        List<String> moved = Arrays.asList("Mobile mode", "Settings", "Favorites", "Notifications", "Scheduler", "E-mail",
                "Messages", "Workflow", "Space", "Bulletin board", "Sync now");
        assertEquals(moved, rows());
        app.start();
        menu();
        assertEquals(moved, rows());
    }

    /** "Sync now" greys out while the full sync runs; the progress bar of the screen on top follows it. */
    @Test
    public void syncRowGreysAndProgressShows() {
        List<String> progress = new ArrayList<>();
        RecyclerView list = menu();
        // Read as the sync reports its progress: a busy machine may finish the whole sync in one idle().
        TaskPresenter.getInstance(app.app).addListener(p -> progress.add(app.current.getClass().getSimpleName() + ":"
                + (((ProgressBar) app.current.findViewById(R.id.progress_bar)).getProgress() > 0) + ":" + Integer.toHexString(syncRow(list).getCurrentTextColor())));
        list.getChildAt(MENU.indexOf("Sync now")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.open(new android.content.Intent(app.current, com.cybozu.kunailite.synchronization.SyncHistoryActivity.class));
        Connected.await(app);
        assertTrue(progress.toString(), progress.contains("MainActivity:true:ffa3a3a3") && progress.contains("SyncHistoryActivity:true:ffa3a3a3"));
        assertEquals(0, ((ProgressBar) app.current.findViewById(R.id.progress_bar)).getProgress());
        app.current.onBackPressed();
        app.follow();
        assertEquals(0xff000000, syncRow(list).getCurrentTextColor());
    }

    /** The menu's mobile-view row switches mode, the launcher then opens it, and its menu goes back to sync mode. */
    @Test
    public void mobileViewAndBack() {
        menu();
        app.tap("Mobile mode");
        assertEquals("MobileModeActivity", app.current.getClass().getSimpleName());
        app.start();
        assertEquals("MobileModeActivity", app.current.getClass().getSimpleName());
        app.tap("btn_settings");
        app.tap("Back to sync mode");
        assertEquals("MainActivity", app.current.getClass().getSimpleName());
        assertEquals(1, app.app.getSharedPreferences("kunai_login_info", 0).getInt("init", 0));
    }

    /**
     * The module toolbar: the drawer icon opens and closes the side menu, and the items that don't
     * fit the bar are in the overflow popup, each running its own action.
     */
    @Test
    public void toolbarItemsTakeTaps() {
        menu();
        assertTrue(app.screen(), app.screen().contains("Sync now"));
        app.tap("ic_drawer");
        assertFalse(app.screen(), app.screen().contains("Sync now"));
        app.tap("browser_tool_popupmenu");
        assertTrue(app.screen(), app.screen().matches("(?s).*\\[popup\\]\n  New\n  Search\n  Settings\n"));
        app.tap("New");
        assertEquals("ScheduleEditActivity", app.current.getClass().getSimpleName());
    }

    private static TextView syncRow(RecyclerView list) {
        return list.getChildAt(MENU.indexOf("Sync now")).findViewById(R.id.text);
    }
}
