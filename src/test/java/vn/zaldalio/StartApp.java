/*
 * Drives one full start of the app and prints the tab screen as text. After App.serve, App.start
 * returns the TabActivity, and the run waits until post titles appear in the pager. It then lists
 * every bottom-navigation title, with the checked one in brackets, followed by every shown post
 * title. Nothing is asserted, so the printed text is the only result.
 */
package vn.zaldalio;

import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host, Robolectric: launches SplashActivity with the site's stand-in
 * serving, lets it open TabActivity and prints what the tab screen shows. Run it by name (see
 * README); the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        App.serve();
        TabActivity tabs = App.start();
        App.waitUntil("the first posts", () -> !App.texts(tabs.viewPager, R.id.item_title).isEmpty());
        StringBuilder screen = new StringBuilder("\n== Tab screen ==\nBottom navigation:");
        for (int i = 0; i < tabs.bottomNavigation.getMenu().size(); i++) {
            MenuItem item = tabs.bottomNavigation.getMenu().getItem(i);
            // With the video item checked, the line reads like "Bottom navigation: Home [Video]
            // Menu", using whatever titles the menu holds.
            screen.append(item.isChecked() ? " [" + item.getTitle() + "]" : " " + item.getTitle());
        }
        screen.append("\nPosts shown:\n");
        for (String title : App.texts(tabs.viewPager, R.id.item_title)) {
            screen.append("  - ").append(title).append('\n');
        }
        System.out.println(screen);
    }
}
