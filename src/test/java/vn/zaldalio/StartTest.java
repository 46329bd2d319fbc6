/*
 * Checks what the splash screen does with the site running. It stores the site's categories in
 * CategoryDatabase and always moves on to TabActivity. App.serve runs before each test, and the
 * offline test stops SiteServer only inside try, restarting it in finally. That way the static
 * server is up again for any later test in the same JVM.
 */
package vn.zaldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import site.SiteServer;
import vn.zaldalio.database.CategoryDatabase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void serve() throws Exception {
        App.serve();
    }

    @Test
    public void splashStoresTheSiteCategoriesAndOpensTheTabs() {
        App.launch(SplashActivity.class, null);
        Intent next = App.nextStarted();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        for (PostQuery category : new CategoryDatabase(RuntimeEnvironment.getApplication()).getAllCategories()) {
            names.add(category.getTag() + "/" + category.getTitle() + "/" + category.getType() + "/" + category.getCategoryId());
        }
        // Each entry is tag/title/type/categoryId in stored order. The nonzero id on Bóng đá (5)
        // equals the type of Thể thao, so that row hangs under Thể thao, while id 0 marks a
        // top-level category.
        assertEquals("[Thời sự/thoi-su/1/0, Thế giới/the-gioi/2/0, Kinh doanh/kinh-doanh/3/0, video/video/4/0,"
                + " Thể thao/the-thao/5/0, Bóng đá/bong-da/6/5]", names.toString());

        // A second launch on the same day opens the tabs at once, without loading.
        ShadowToast.reset();
        App.launch(SplashActivity.class, null);
        // The tab activity is requested straight from the launch, with no wait, and the zero toast
        // count shows that nothing was reported.
        assertNotNull(App.application().getNextStartedActivity());
        assertTrue(ShadowToast.shownToastCount() == 0);
    }

    @Test
    public void splashOpensTheTabsWhenTheSiteDoesNotAnswer() throws Exception {
        // Stopping the server leaves the host resolvable but unanswered, unlike the offline test
        // where the host itself is unknown.
        SiteServer.stop();
        try {
            App.launch(SplashActivity.class, null);
            assertEquals(TabActivity.class.getName(), App.nextStarted().getComponent().getClassName());
        } finally {
            SiteServer.start();
        }
    }
}
