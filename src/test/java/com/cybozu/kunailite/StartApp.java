package com.cybozu.kunailite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the launcher activity under Robolectric as the launcher does, prints
 * what each screen shows and saves a PNG of it. Taps are given with -Dtap=a,b,c (button or view id
 * names, button texts, dialog button texts, "allow"/"deny" for the permission dialog).
 * Run: mvn -q test -Dtest=StartApp [-Dtap=...] [-Dscreenshot.dir=...]
 */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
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
            driver.tap(what.trim());
            show(driver, ++step);
        }
    }

    private static void show(AppDriver driver, int step) throws Exception {
        System.out.print(driver.screen());
        System.out.println("saved " + driver.png("screen-" + step).getAbsolutePath());
    }
}
