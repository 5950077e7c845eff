// Stand-in for the SlidingMenu library's menu-opened listener (library not on Maven Central); replaces com.jeremyfeinstein.slidingmenu.lib.j.
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Told by {@link SlidingMenu} each time the menu has finished sliding open.
 */
public interface j {

    void initLoginInfo();
}
