/*
 * Helpers shared by the Robolectric tests: start drives SplashActivity into the TabActivity it
 * opens, waitUntil advances the main looper while background threads run in real time, and the
 * view and reflection readers fetch state for assertions. Activities are launched through full
 * setup, so they are created, started and resumed.
 */
package vn.zaldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Test helper: starts the app as its host does, against the site's stand-in, and waits for it. */
final class App {
    private App() {
    }

    static void serve() throws Exception {
        SiteServer.start();
    }

    /** Runs the main looper until the condition holds (background loads finish meanwhile). */
    static void waitUntil(String what, BooleanSupplier condition) {
        // A real-time limit of 20 seconds, since background network threads run on the real clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idles 50 ms of looper time per turn, so work posted through runOnUiThread runs
            // before the check.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short real sleep gives background threads time between looper turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline; the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** A field of one of the app's objects, for state that no view shows. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** While a load runs and the main looper is held, the list it fills keeps its size. */
    static void unchangedWhileTheMainThreadWaits(List<?> posts) throws InterruptedException {
        // The main looper is not idled here, so updates posted to the main thread stay queued; a
        // size change during these 1.5 seconds, checked every 20 ms, came from another thread.
        int size = posts.size();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            assertEquals("the list changed off the main thread", size, posts.size());
            Thread.sleep(20);
        }
    }

    static ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The next activity the app started, once it has started one. */
    static Intent nextStarted() {
        waitUntil("an activity start", () -> application().peekNextStartedActivity() != null);
        // peek waits without consuming; get then removes the intent, so the next call sees the
        // following start.
        return application().getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** SplashActivity, then the TabActivity it opens. */
    static TabActivity start() {
        launch(SplashActivity.class, null);
        Intent tabs = nextStarted();
        assertTrue(tabs.getComponent().getClassName().endsWith("TabActivity"));
        return launch(TabActivity.class, tabs);
    }

    /** The texts of the visible TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // A hidden view skips its whole subtree, so text inside a GONE or INVISIBLE parent is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
