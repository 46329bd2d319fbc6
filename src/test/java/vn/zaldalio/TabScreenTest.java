/*
 * Exercises the tab screen's three pages against the served site, with App.serve run before every
 * test. The helpers below reach into views by position: page takes the first child of a pager's
 * page. drag feeds a synthetic touch gesture. The two scroll helpers push a list to its end so
 * paging can trigger. Several tests also read fragment fields by name through App.field, so
 * renaming those fields breaks these tests. Each test that stops SiteServer restarts it in
 * finally, so later tests still get answers.
 */
package vn.zaldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import site.SiteServer;
import vn.zaldalio.database.CategoryDatabase;
import vn.zaldalio.news.PullNewsReceiver;
import vn.zaldalio.news.PullNewsService;
import vn.zaldalio.utils.ExchangeRateActivity;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {
    @Before
    public void serve() throws Exception {
        App.serve();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share t as their down time, which makes them one gesture; the event times
        // advance from it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Four moves split the path evenly. Dragging from x 470 to x 10 passes x 355, 240, 125 and
        // then 10, with y unchanged, at t+10 to t+40. The finger lifts at t+60.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The view shown on page i of a pager. */
    static View page(View pager, int i) {
        // Assumes child i of the pager is page i and is a ViewGroup. A page that has not been
        // created yet makes getChildAt return null and this cast path fail.
        return ((ViewGroup) ((ViewGroup) pager).getChildAt(i)).getChildAt(0);
    }

    static List<String> titles(View list) {
        return App.texts(list, R.id.item_title);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Scrolls a list to its end, as a finger would, until the toast shows. */
    static void scrollToEndUntil(View list, String toast) {
        App.waitUntil("toast " + toast, () -> {
            // A million pixels is far beyond any list's content, so every poll pushes the list to
            // its bottom again until the toast shows.
            list.scrollTo(0, 1_000_000);
            return ShadowToast.showedToast(toast);
        });
    }

    static void fingerAtTheEnd(View list) {
        list.scrollTo(0, 1_000_000);
        // Stepping back one pixel and forward again ends every call with a downward move at the
        // bottom, even when the list was already there.
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
    }

    @Test
    public void bottomNavigationAndSwipesSwitchTheSamePages() {
        TabActivity tabs = App.start();
        // The video item is index 1 in both the pager and the bottom menu, so both must agree
        // after the click.
        tabs.findViewById(R.id.navigation_video).performClick();
        assertEquals(1, tabs.viewPager.getCurrentItem());
        assertTrue(tabs.bottomNavigation.getMenu().getItem(1).isChecked());

        // The drag's coordinates depend on the pager's width, which is 0 until layout has run.
        App.waitUntil("a laid-out pager", () -> tabs.viewPager.getWidth() > 0);
        // A right-to-left swipe moves to the next page, from 1 to 2, and the menu's checked item
        // must follow it.
        drag(tabs.viewPager, tabs.viewPager.getWidth() - 10, 200, 10, 200);
        assertEquals(2, tabs.viewPager.getCurrentItem());
        assertTrue(tabs.bottomNavigation.getMenu().getItem(2).isChecked());

        // A category's list hides the menu; tapping "menu" again on the menu page shows it.
        View menu = page(tabs.viewPager, 2);
        ((ViewGroup) menu.findViewById(R.id.cats_container)).getChildAt(0).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.scrollView).getVisibility());
        tabs.findViewById(R.id.navigation_menu).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.scrollView).getVisibility());
        // swipeRefresh holds the category's post list, so it is hidden again once the menu
        // returns.
        assertEquals(View.GONE, menu.findViewById(R.id.swipeRefresh).getVisibility());
    }

    @Test
    public void homeTabListsLatestPagesToTheEndAndPopularAndSearches() throws Exception {
        TabActivity tabs = App.start();
        View home = page(tabs.viewPager, 0);
        ViewPager tabsPager = home.findViewById(R.id.nested_viewpager);
        // Pages: hot (popular posts), new (latest posts), search; it starts on "new".
        assertEquals(1, tabsPager.getCurrentItem());
        View latest = page(tabsPager, 1).findViewById(R.id.recyclerview);
        // Nine, not ten, posts show on the first page because one post in it belongs to an
        // unlisted category.
        App.waitUntil("latest posts", () -> titles(latest).size() == 9);
        assertEquals("Video: bản tin số 26", titles(latest).get(0));
        // A finger at the end of the list scrolls it more than once while a page loads: one page comes.
        fingerAtTheEnd(latest);
        // The list is fetched by field name from the home fragment's newFragment.
        App.unchangedWhileTheMainThreadWaits((List<?>) App.field(App.field(tabs.homeFragment, "newFragment"), "posts"));
        App.waitUntil("page 2", () -> titles(latest).size() > 9);
        // Half a second lets any extra page that a repeated scroll might have requested arrive
        // before the count is checked. A second page would push the count past 19.
        long settle = System.currentTimeMillis() + 500;
        App.waitUntil("a settled list", () -> System.currentTimeMillis() > settle);
        assertEquals(19, titles(latest).size());
        // The end-of-list toast is the category label and the no-more text joined by one space.
        String noMore = text(R.string.cat_lastest) + " " + text(R.string.no_more);
        App.waitUntil("toast " + noMore, () -> {
            fingerAtTheEnd(latest);
            return ShadowToast.showedToast(noMore);
        });
        // 26 posts in three pages; the one in a category the site does not list is left out.
        assertEquals(25, titles(latest).size());
        // The trailing comma ends a title in the list's string form, so this matches only a title
        // ending in "số 18", not a longer number.
        assertFalse(titles(latest).toString().contains("số 18,"));

        TextView hotTab = home.findViewById(R.id.btn_tin_hot);
        hotTab.performClick();
        assertEquals(0, tabsPager.getCurrentItem());
        // BOLD_ITALIC is how the selected tab label is marked.
        assertEquals(Typeface.BOLD_ITALIC, hotTab.getTypeface().getStyle());
        View popular = page(tabsPager, 0).findViewById(R.id.recyclerview);
        App.waitUntil("popular posts", () -> titles(popular).size() == 9);
        assertEquals("Thế giới: bản tin số 8", titles(popular).get(0));

        SearchView search = home.findViewById(R.id.search);
        // Expanding the search view hides the hot-tab label, and submitting a query (true) moves
        // the nested pager to its search page, index 2.
        search.setIconified(false);
        assertEquals(View.GONE, hotTab.getVisibility());
        search.setQuery("bản tin số 24", true);
        assertEquals(2, tabsPager.getCurrentItem());
        View found = page(tabsPager, 2).findViewById(R.id.recyclerview);
        App.waitUntil("search results", () -> !titles(found).isEmpty());
        assertEquals("[Thời sự: bản tin số 24]", titles(found).toString());
    }

    @Test
    public void videoTabListsTheVideoCategoryScrollsBackToTopRefreshesAndPages() throws Exception {
        TabActivity tabs = App.start();
        tabs.findViewById(R.id.navigation_video).performClick();
        View page = page(tabs.viewPager, 1);
        View list = page.findViewById(R.id.recyclerview);
        // The first video page holds 10 posts, and every title must start with the video prefix.
        App.waitUntil("video posts", () -> titles(list).size() == 10);
        for (String title : titles(list)) {
            assertTrue(title, title.startsWith("Video:"));
        }
        // scrollTo on an unlaid list with zero height has nothing to scroll, so layout is awaited
        // first.
        App.waitUntil("a laid-out list", () -> list.getHeight() > 0);
        list.scrollTo(0, 300);
        assertEquals(300, list.getScrollY());
        page.findViewById(R.id.fab_to_top).performClick();
        App.waitUntil("the top", () -> list.getScrollY() == 0);

        // The shimmer must be gone before the pull, so that seeing it again proves the refresh
        // turned it on.
        App.waitUntil("the shimmer gone", () -> page.findViewById(R.id.shimmer).getVisibility() == View.GONE);
        // A downward pull from y 20 to y 400 on the swipe-refresh layout starts a reload.
        drag(page.findViewById(R.id.swipeRefresh), 100, 20, 100, 400);
        assertEquals(View.VISIBLE, page.findViewById(R.id.shimmer).getVisibility());
        App.unchangedWhileTheMainThreadWaits((List<?>) App.field(tabs.videoFragment, "posts"));
        App.waitUntil("the reload", () -> page.findViewById(R.id.shimmer).getVisibility() == View.GONE
                && titles(list).size() == 10);

        // Cleared so that no earlier toast can satisfy the end-of-list wait.
        ShadowToast.reset();
        scrollToEndUntil(list, "video " + text(R.string.no_more));
        // Twelve video posts in all: 10 on the first page, then 2.
        assertEquals(12, titles(list).size());
    }

    @Test
    public void videoTabFallsBackToLatestPostsWithoutAVideoCategory() {
        // The splash runs first so the database holds the site's categories, and its intent is
        // reused to open the tabs as the splash would.
        App.launch(SplashActivity.class, null);
        Intent tabsIntent = App.nextStarted();
        CategoryDatabase database = new CategoryDatabase(RuntimeEnvironment.getApplication());
        List<PostQuery> kept = new ArrayList<>();
        for (PostQuery category : database.getAllCategories()) {
            if (!category.getTag().equals("video")) {
                kept.add(category);
            }
        }
        // All rows are deleted and the kept ones reinserted, which leaves every category except
        // the one tagged video.
        database.deleteAllCategories();
        database.insertCategories(kept);
        TabActivity tabs = App.launch(TabActivity.class, tabsIntent);
        tabs.findViewById(R.id.navigation_video).performClick();
        View page = page(tabs.viewPager, 1);
        // Video posts now name a category the site's list lacks, so only the others remain.
        App.waitUntil("latest posts", () -> !titles(page).isEmpty());
        assertEquals("Thời sự: bản tin số 24", titles(page).get(0));
    }

    @Test
    public void menuTabShowsTopLevelCategoriesAndTheirPosts() throws Exception {
        TabActivity tabs = App.start();
        tabs.findViewById(R.id.navigation_menu).performClick();
        View menu = page(tabs.viewPager, 2);
        ViewGroup categories = menu.findViewById(R.id.cats_container);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            buttons.add(((TextView) categories.getChildAt(i)).getText().toString());
        }
        // Only top-level categories become buttons: Bóng đá, whose id is nonzero, is absent, and
        // so is video, which has its own tab.
        assertEquals("[Thời sự, Thế giới, Kinh doanh, Thể thao]", buttons.toString());

        TextView sport = (TextView) categories.getChildAt(3);
        sport.performClick();
        assertEquals(Typeface.BOLD_ITALIC, sport.getTypeface().getStyle());
        assertEquals("Thể thao", ((TextView) menu.findViewById(R.id.current_cat)).getText().toString());
        App.unchangedWhileTheMainThreadWaits((List<?>) App.field(tabs.menuFragment, "posts"));
        View list = menu.findViewById(R.id.list_post_container);
        App.waitUntil("sport posts", () -> titles(list).size() == 3);
        // The list mixes Thể thao and its child Bóng đá, newest first.
        assertEquals("[Thể thao: bản tin số 20, Bóng đá: bản tin số 12, Thể thao: bản tin số 5]", titles(list).toString());

        // Tapping the shown category from the menu only returns to its list.
        tabs.findViewById(R.id.navigation_menu).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.scrollView).getVisibility());
        // Tapping the category already shown only switches back to its list, so its three posts
        // stay in place without a reload.
        sport.performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.scrollView).getVisibility());
        assertEquals(3, titles(list).size());
    }

    @Test
    public void exchangeRateButtonOpensTheRates() throws Exception {
        TabActivity tabs = App.start();
        tabs.findViewById(R.id.navigation_menu).performClick();
        page(tabs.viewPager, 2).findViewById(R.id.btn_open_tygia).performClick();
        Intent intent = App.nextStarted();
        assertEquals(ExchangeRateActivity.class.getName(), intent.getComponent().getClassName());
        ExchangeRateActivity rates = App.launch(ExchangeRateActivity.class, intent);
        ListView list = rates.findViewById(R.id.rate_list);
        App.waitUntil("rates", () -> list.getAdapter() != null);
        // Three rate rows; each row is one display string of code, buy and sell prices.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("USD mua: 25100 bán: 25460", list.getAdapter().getItem(0));

        // The host resolves but the API does not answer: the error toast.
        SiteServer.stop();
        try {
            // The same intent is launched again, now with the server down, to reach the error
            // path.
            App.launch(ExchangeRateActivity.class, intent);
            App.waitUntil("the error toast", () -> ShadowToast.showedToast(text(R.string.error_loading_data)));
        } finally {
            SiteServer.start();
        }
    }

    @Test
    public void updateSwitchSchedulesTheAlarmWhoseServiceNotifiesNewPostsOnce() {
        TabActivity tabs = App.start();
        tabs.findViewById(R.id.navigation_menu).performClick();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Switch updates = page(tabs.viewPager, 2).findViewById(R.id.switch_service);
        updates.setChecked(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The interval is 15 × 60 × 1000 = 900000 ms, fifteen minutes.
        assertEquals(15 * 60 * 1000, alarm.interval);

        for (int run = 0; run < 2; run++) {
            // The alarm's saved intent is replayed into the receiver by hand, which must start
            // PullNewsService. The service is then built and run with start ids 1 and 2.
            new PullNewsReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            Intent started = App.application().getNextStartedService();
            assertEquals(PullNewsService.class.getName(), started.getComponent().getClassName());
            ServiceController<PullNewsService> service = Robolectric.buildService(PullNewsService.class, started).create();
            service.startCommand(0, run + 1);
            // The service stops itself when its work is done, so that is the signal the run has
            // ended.
            App.waitUntil("the service's end", () -> shadowOf(service.get()).isStoppedBySelf());
            if (run == 0) {
                assertEquals(1, shadowOf(notifications).size());
                Notification shown = shadowOf(notifications).getAllNotifications().get(0);
                assertEquals("Video: bản tin số 26", shadowOf(shown).getContentText().toString());
                // Cancelling clears the shade, so a count of 0 on the second run shows that no new
                // notification was posted.
                notifications.cancelAll();
            } else {
                assertEquals("no second notification for the same post", 0, shadowOf(notifications).size());
            }
        }

        updates.setChecked(false);
        // Unchecking the switch must leave no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void tappingAPostOpensIt() {
        TabActivity tabs = App.start();
        View list = page(page(tabs.viewPager, 0).findViewById(R.id.nested_viewpager), 1).findViewById(R.id.recyclerview);
        App.waitUntil("latest posts", () -> !titles(list).isEmpty());
        // The first child of the list is a row, and its first child is the card that takes the
        // click.
        View card = (View) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0);
        card.performClick();
        Intent intent = App.nextStarted();
        assertEquals(ViewPostActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped post is passed through ViewPostActivity's static currentPost. Id 26 is the
        // newest post, first in the latest list.
        assertEquals(26, ViewPostActivity.currentPost.getId());
    }
}
