/*
 * Checks with Robolectric what a reused PostsAdapter holder shows. One holder is bound first to an
 * article with id 0, empty strings and an empty int array, then to a full article. After that the
 * image container, title and extra-info row must be visible, the title must read the second
 * article's, and the linear container must hold no children.
 */
package vn.zaldalio.Tabs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.zaldalio.Article;

@RunWith(RobolectricTestRunner.class)
public class PostsAdapterTest {
    @Test
    public void aHolderThatShowedAnAdSlotShowsTheNextArticleWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Article> posts = new ArrayList<>();
        posts.add(new Article(0, new int[0], "", "", new Date(), "", "", ""));
        posts.add(new Article(7, new int[0], "Tin 7", "", new Date(), "", "Minh Anh", "https://news.example/tin-7"));
        PostsAdapter adapter = new PostsAdapter(activity, posts, activity);
        PostsAdapter.PostViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // Both binds go into the same holder, as a reused row would, so the checks below see what
        // the second bind leaves after the first one.
        adapter.bindPost(holder, 0);
        adapter.bindPost(holder, 1);
        assertEquals(View.VISIBLE, holder.itemImgContainer.getVisibility());
        assertEquals(View.VISIBLE, holder.titleView.getVisibility());
        assertEquals(View.VISIBLE, holder.extraInfoContainer.getVisibility());
        assertEquals("Tin 7", holder.titleView.getText().toString());
        assertEquals(0, holder.linearContainer.getChildCount());
    }
}
