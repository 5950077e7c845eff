package com.cybozu.kunailite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * The app's start: launches the launcher activity under Robolectric as the launcher does, prints
 * what each screen shows and saves a PNG of it. Taps are given with -Dtap=a,b,c (button or view id
 * names, button texts, dialog button texts, "allow"/"deny" for the permission dialog, id=text to
 * type). The stand-in server runs in-process; {server} in a tap stands for its URL.
 * Run: mvn -q test -Dtest=StartApp [-Dtap=...] [-Dscreenshot.dir=...]
 */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.out.println("stand-in server at " + server.url());
        AppDriver.useStandIn(server);
        AppDriver driver = new AppDriver();
        driver.start();
        show(driver, 0);
        String taps = System.getProperty("tap", "");
        int step = 0;
        for (String what : taps.split(",")) {
            if (what.trim().isEmpty()) {
                continue;
            }
            System.out.println("--- tap " + what.trim());
            driver.tap(what.trim().replace("{server}", server.url()));
            // A sync the tap started runs to its end, as the user waits for it.
            for (int i = 0; i < 100 && !com.cybozu.kunailite.common.bean.DownloadQueue.getInstance().isTasksEmpty(); i++) {
                driver.idle();
            }
            driver.follow();
            show(driver, ++step);
        }
        server.stop();
    }

    private static void show(AppDriver driver, int step) throws Exception {
        System.out.print(driver.screen());
        System.out.println("saved " + driver.png("screen-" + step).getAbsolutePath());
    }
}
