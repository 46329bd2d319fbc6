/*
 * Checks the app's start when neither host resolves: App.serve is never called here. The splash
 * must still hand over to TabActivity and show the connect-error toast. The tab screen must then
 * open with the latest-posts shimmer hidden. The exchange-rate button must only toast a loading
 * error and start no activity.
 */
package vn.zaldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs in a JVM whose hosts file does not know news.example or www.tygia.com. */
@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void withoutTheSiteTheSplashWarnsAndStillOpensTheTabs() {
        App.launch(SplashActivity.class, null);
        Intent next = App.nextStarted();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        // The toast is waited for rather than asserted at once because it may show after the next
        // activity has already been requested.
        App.waitUntil("the connect-error toast", () -> ShadowToast.showedToast(text(R.string.connect_error_message)));

        // The tab screen still opens without its loading shimmer; the exchange-rate button only warns.
        TabActivity tabs = App.launch(TabActivity.class, next);
        // Page 1 of the home tab's nested pager is the latest-posts list, whose shimmer is
        // expected to be gone.
        View home = TabScreenTest.page(tabs.viewPager, 0).findViewById(R.id.nested_viewpager);
        assertEquals(View.GONE, TabScreenTest.page(home, 1).findViewById(R.id.shimmer).getVisibility());
        tabs.findViewById(R.id.navigation_menu).performClick();
        // Clearing earlier toasts, including the splash's connect error, means the next check sees
        // only the button's toast.
        ShadowToast.reset();
        TabScreenTest.page(tabs.viewPager, 2).findViewById(R.id.btn_open_tygia).performClick();
        assertTrue(ShadowToast.showedToast(text(R.string.error_loading_data)));
        // Null means the button queued no activity, so the exchange-rate screen is not opened.
        assertEquals(null, App.application().getNextStartedActivity());
    }
}
