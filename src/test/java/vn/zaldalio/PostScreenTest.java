/*
 * Exercises ViewPostActivity and the screens it opens against SiteServer: each test opens a post
 * from the latest-posts tab through openPost, then taps views and checks the intents, toasts,
 * preferences and section rows that follow. SiteServer is started before each test, and tests that
 * stop it start it again in finally. Loads run on background threads, so every check that depends
 * on one waits through App.waitUntil.
 */
package vn.zaldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import site.SiteServer;
import vn.zaldalio.utils.InAppBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class PostScreenTest {
    @Before
    public void serve() throws Exception {
        App.serve();
    }

    /** Starts the app, lists the latest posts and taps the one with this id. */
    static ViewPostActivity openPost(int id) {
        TabActivity tabs = App.start();
        // Page 0 of the tab pager, then page 1 of its nested pager, holds the latest-posts list;
        // its first child is the group whose rows are read.
        View home = TabScreenTest.page(tabs.viewPager, 0);
        ViewGroup rows = (ViewGroup) ((ViewGroup) TabScreenTest.page(home.findViewById(R.id.nested_viewpager), 1)
                .findViewById(R.id.recyclerview)).getChildAt(0);
        App.waitUntil("latest posts", () -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Titles end in "số " followed by the id, so matching the ending finds this post's
            // row; a post missing from the rows throws AssertionError.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString().endsWith("số " + id)) {
                rows.getChildAt(i).performClick();
                // The tap only records a start request; launching the recorded intent is what
                // creates the activity.
                return App.launch(ViewPostActivity.class, App.nextStarted());
            }
        }
        throw new AssertionError("post " + id + " is not listed");
    }

    static List<View> content(ViewPostActivity post) {
        List<View> views = new ArrayList<>();
        // Children come in the order the post's body built them.
        for (int i = 0; i < post.postContentWrapper.getChildCount(); i++) {
            views.add(post.postContentWrapper.getChildAt(i));
        }
        return views;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void postShowsItsHeaderAndContentInDocumentOrder() {
        ViewPostActivity post = openPost(24);
        assertEquals("Thời sự: bản tin số 24", post.titleView.getText().toString());
        assertEquals("Tác giả: Minh Anh", post.authorView.getText().toString());
        assertEquals("Chuyên mục: Thời sự", post.categoriesView.getText().toString());
        // The time text ends with " - " and the post date's relative time, which starts with "cách
        // đây" for a past date.
        String ago = AppHelper.prettyTime.format(post.getPost().getDate());
        assertTrue(post.timeView.getText().toString().endsWith(" - " + ago));
        assertTrue(ago, ago.startsWith("cách đây"));

        List<View> views = content(post);
        StringBuilder kinds = new StringBuilder();
        for (View view : views) {
            kinds.append(view.getClass().getSimpleName()).append(' ');
        }
        // Each image is followed by its own ProgressBar, and the text between images stays in
        // document order: three paragraphs, two images.
        assertEquals("TextView ImageView ProgressBar TextView ImageView ProgressBar TextView ", kinds.toString());
        assertTrue(text(views.get(0)).startsWith("Đoạn mở đầu"));
        assertTrue(text(views.get(3)).contains("liên kết chi tiết"));
        assertEquals("Đoạn cuối.", text(views.get(6)).trim());
        // No shown text may contain tracker or color.
        for (View view : views) {
            if (view instanceof TextView) {
                assertFalse(text(view).contains("tracker") || text(view).contains("color"));
            }
        }

        // A body of images alone shows each of them, the last one too.
        String image = "<img src=\"https://news.example/images/body-24.png\">";
        // With an empty Intent the activity shows the static currentPost; a body of two images and
        // no text must still give two ImageViews, the last included.
        ViewPostActivity.currentPost = new Article(30, new int[]{1}, "Ảnh", "", post.getPost().getDate(),
                image + image, "Minh Anh", "https://news.example/tin-30");
        int images = 0;
        for (View view : content(App.launch(ViewPostActivity.class, new Intent()))) {
            images += view instanceof ImageView ? 1 : 0;
        }
        assertEquals(2, images);
    }

    @Test
    public void loadedImageOpensTheViewerAndAFailedOneRetriesOnTap() {
        ViewPostActivity post = openPost(24);
        List<View> views = content(post);
        // Index 1 is the first image and 4 the second; 2 and 5 are their progress bars, which turn
        // GONE when each load ends, whether it worked or not.
        ImageView loaded = (ImageView) views.get(1);
        ImageView missing = (ImageView) views.get(4);
        App.waitUntil("both loads", () -> views.get(2).getVisibility() == View.GONE && views.get(5).getVisibility() == View.GONE);

        loaded.performClick();
        Intent viewer = App.nextStarted();
        // The viewer gets the image address through the imgSrc extra.
        assertEquals("https://news.example/images/body-24.png", viewer.getStringExtra("imgSrc"));
        ViewImageActivity image = App.launch(ViewImageActivity.class, viewer);
        App.waitUntil("the zoomable image", () -> image.imageView.getDrawable() != null);

        // The failed image shows img_404_tap; tapping it shows its spinner again until the retried
        // load ends.
        assertEquals(R.drawable.img_404_tap, shadowOf(missing.getDrawable()).getCreatedFromResId());
        missing.performClick();
        assertEquals(View.VISIBLE, views.get(5).getVisibility());
        App.waitUntil("the retry's end", () -> views.get(5).getVisibility() == View.GONE);
    }

    @Test
    public void linkOpensTheInAppBrowser() {
        ViewPostActivity post = openPost(24);
        // Index 3 is the paragraph holding the link; its first ClickableSpan is clicked directly,
        // as a tap would.
        TextView paragraph = (TextView) content(post).get(3);
        Spanned text = (Spanned) paragraph.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(paragraph);
        Intent browser = App.nextStarted();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        InAppBrowserActivity page = App.launch(InAppBrowserActivity.class, browser);
        // The WebView is the only child of the content frame, since InAppBrowserActivity sets it
        // as the whole content view.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page loaded is the link's target.
        assertEquals("https://news.example/chi-tiet-24", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videosShowAsThumbnailsThatOpenTheVideo() {
        ViewPostActivity post = openPost(25);
        List<View> views = content(post);
        // The customs.link video comes first, then the text around the iframe's video.
        assertTrue(views.get(0) instanceof FrameLayout);
        assertTrue(text(views.get(1)).contains("Xem video"));
        assertTrue(views.get(2) instanceof FrameLayout);
        assertTrue(text(views.get(3)).contains("Hết phần video"));
        // Each tap starts a view intent whose data is that thumbnail's own video address.
        views.get(0).performClick();
        assertEquals("https://www.youtube.com/watch?v=custom00025", App.nextStarted().getDataString());
        views.get(2).performClick();
        assertEquals("https://www.youtube.com/embed/vid00025abc", App.nextStarted().getDataString());
    }

    @Test
    public void fontSizeChangesAreSavedAndRestoredOnTheNextPost() {
        ViewPostActivity post = openPost(24);
        float base = post.titleView.getTextSize();
        shadowOf(post).clickMenuItem(R.id.action_chang_font_size);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialogRootView);
        dialog.findViewById(R.id.btnIncrease).performClick();
        dialog.findViewById(R.id.btnIncrease).performClick();
        dialog.findViewById(R.id.btnDecrease).performClick();
        // Two increases and one decrease give base + 5; since reset plus one increase also gives
        // base + 5 on the next post, each step is 5 px either way.
        assertEquals(base + 5, post.titleView.getTextSize(), 0.01);
        dialog.findViewById(R.id.btnResetTextSize).performClick();
        assertEquals(base, post.titleView.getTextSize(), 0.01);
        dialog.findViewById(R.id.btnIncrease).performClick();

        // The new activity reads the saved size, so the last change carries over to other posts.
        ViewPostActivity next = App.launch(ViewPostActivity.class, new Intent());
        assertEquals(base + 5, next.titleView.getTextSize(), 0.01);
    }

    @Test
    public void bookmarkTogglesAndPersists() {
        ViewPostActivity post = openPost(24);
        post.bookmarkButton.performClick();
        assertTrue(ShadowToast.showedToast(post.getString(R.string.msg_bookmarked)));
        assertEquals(R.drawable.ic_bookmark_24dp, shadowOf(post.bookmarkButton.getDrawable()).getCreatedFromResId());
        // The flag lives in the bookmark_posts preferences under bookmark_posts plus the post id,
        // here bookmark_posts24.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("bookmark_posts", Context.MODE_PRIVATE)
                .getBoolean("bookmark_posts24", false));
        // A fresh activity for the same post reads the flag back.
        assertTrue(App.launch(ViewPostActivity.class, new Intent()).isBookmarked());
        // A second tap clears the flag and shows msg_unbookmarked.
        post.bookmarkButton.performClick();
        assertTrue(ShadowToast.showedToast(post.getString(R.string.msg_unbookmarked)));
        assertFalse(post.isBookmarked());
    }

    @Test
    public void shareBrowserAndCommentsCarryThePostLink() {
        ViewPostActivity post = openPost(24);
        String link = "https://news.example/tin-24";
        post.shareButton.performClick();
        Intent chooser = App.nextStarted();
        // The share intent is wrapped in a chooser and read back from EXTRA_INTENT; its text holds
        // the title, a blank line, then the link followed by a space.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Thời sự: bản tin số 24\n\n" + link + " "));

        shadowOf(post).clickMenuItem(R.id.action_open_post_in_browser);
        Intent browse = App.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(link, browse.getDataString());

        // The comment screen receives the link in "url" and the whole Article in "post", which
        // PostCommentActivity reads for its id.
        post.commentButton.performClick();
        Intent comments = App.nextStarted();
        assertEquals(link, comments.getStringExtra("url"));
        assertEquals(24, ((Article) comments.getParcelableExtra("post")).getId());
    }

    @Test
    public void commentsAreListedAndSentAndAnEmptyOneIsRefused() {
        ViewPostActivity post = openPost(24);
        post.commentButton.performClick();
        PostCommentActivity comments = App.launch(PostCommentActivity.class, App.nextStarted());
        App.waitUntil("the comments", () -> comments.commentList.getAdapter() != null);
        // Each row is the author, the date in brackets, a line break, then the text.
        assertEquals(2, comments.commentList.getAdapter().getCount());
        assertEquals("Lan (2026-12-02T09:00:00)\nBài viết hay.", comments.commentList.getAdapter().getItem(0));

        // A blank comment is still sent; the failure toast appears once that send fails.
        comments.textInput.setText("   ");
        comments.sendButton.performClick();
        App.waitUntil("the refusal", () -> ShadowToast.showedToast(comments.getString(R.string.comment_failed)));

        comments.nameInput.setText("Tú");
        comments.textInput.setText("Rất hữu ích");
        comments.sendButton.performClick();
        // A successful send reloads the list, and the new comment comes last.
        App.waitUntil("the new comment", () -> comments.commentList.getAdapter().getCount() == 3);
        assertTrue(((String) comments.commentList.getAdapter().getItem(2)).startsWith("Tú ("));
        assertTrue(((String) comments.commentList.getAdapter().getItem(2)).endsWith("\nRất hữu ích"));
    }

    /**
     * Collects tvHeader texts from the rows that have one; the section header and the failed view
     * have none and add nothing.
     */
    static List<String> sectionRows(ViewGroup rows) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView header = rows.getChildAt(i).findViewById(R.id.tvHeader);
            if (header != null) {
                found.add(header.getText().toString());
            }
        }
        return found;
    }

    @Test
    public void relatedSectionPagesToTheEndWithoutTheOpenPost() {
        ViewPostActivity post = openPost(26);
        View list = post.findViewById(R.id.recyclerview);
        ViewGroup rows = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        // Nine rows of related posts, headed by the section title video, and the open post is
        // never among them.
        App.waitUntil("the related posts", () -> sectionRows(rows).size() == 9);
        assertEquals("video", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(sectionRows(rows).contains("Video: bản tin số 26"));
        // Scrolls to the bottom on every check, so further pages load until the no_more toast,
        // prefixed with the section name, appears.
        App.waitUntil("the last page", () -> {
            list.scrollTo(0, 1_000_000);
            return ShadowToast.showedToast("video " + post.getString(R.string.no_more));
        });
        // The last page brought two more rows: 9 + 2 = 11.
        assertEquals(11, sectionRows(rows).size());
        // The footer's spinner is hidden once the last page is in.
        assertEquals(View.GONE, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.progressBarMore).getVisibility());
    }

    @Test
    public void relatedSectionThatFailedShowsItsPostsAfterATapRetries() throws Exception {
        ViewPostActivity post = openPost(26);
        SiteServer.stop();
        try {
            // With SiteServer stopped, the header's refresh fails.
            post.findViewById(R.id.tvRefresh).performClick();
            ViewGroup rows = (ViewGroup) ((ViewGroup) post.findViewById(R.id.recyclerview)).getChildAt(0);
            // Two rows remain, the header and the failed view; the missing progressBarMore tells
            // the failed view apart from a loading footer.
            App.waitUntil("the failed view", () -> rows.getChildCount() == 2 && sectionRows(rows).isEmpty()
                    && rows.getChildAt(1).findViewById(R.id.progressBarMore) == null);
            SiteServer.start();
            // Tapping the failed view retries against the restarted server.
            rows.getChildAt(1).performClick();
            App.waitUntil("the posts again", () -> sectionRows(rows).size() == 9);
        } finally {
            // Restarts the server even when an assertion failed.
            SiteServer.start();
        }
    }

    @Test
    public void relatedSectionHeaderBookmarksTheCategory() {
        ViewPostActivity post = openPost(26);
        ViewGroup rows = (ViewGroup) ((ViewGroup) post.findViewById(R.id.recyclerview)).getChildAt(0);
        App.waitUntil("the related posts", () -> sectionRows(rows).size() == 9);
        ImageView bookmark = rows.getChildAt(0).findViewById(R.id.tvBookmark);
        bookmark.performClick();
        // The toast names the category, and the header's icon turns into ic_bookmark_black_24dp.
        assertTrue(ShadowToast.showedToast(post.getString(R.string.msg_bookmarked) + " video"));
        assertEquals(R.drawable.ic_bookmark_black_24dp, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        // Stored in the bookmark_categories preferences under bookmark_categories4.
        assertTrue(post.getSharedPreferences("bookmark_categories", Context.MODE_PRIVATE).getBoolean("bookmark_categories4", false));
        // A second tap unbookmarks the category again.
        bookmark.performClick();
        assertTrue(ShadowToast.showedToast(post.getString(R.string.msg_unbookmarked) + " video"));
    }

    /** Adds a related section for this category id under the open post. */
    static SectionHomeFragment addSection(ViewPostActivity post, int catId) {
        SectionHomeFragment section = new SectionHomeFragment();
        android.os.Bundle args = new android.os.Bundle();
        // The section takes its category from cat_id; "added" names it both in its arguments and
        // in the fragment manager.
        args.putInt("cat_id", catId);
        args.putString("tag", "added");
        section.setArguments(args);
        post.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, section, "added").commit();
        return section;
    }

    static ViewGroup rowsOf(SectionHomeFragment section) {
        // The recycler view's first child holds the rows.
        return (ViewGroup) section.recyclerView.getChildAt(0);
    }

    /** Adds a related section in the bookmarked-posts mode under the open post. */
    static ViewGroup bookmarkedPostsSection(ViewPostActivity post) {
        return rowsOf(addSection(post, CategoryList.CAT_BOOKMARKED_POSTS));
    }

    @Test
    public void sectionLoadsOnTheMainThreadAndOnePageAtATimeAtTheBottom() throws Exception {
        ViewPostActivity post = openPost(26);
        SectionHomeFragment latest = addSection(post, CategoryList.CAT_LATEST);
        ViewGroup rows = rowsOf(latest);
        // Page 1 without the open post and the post in a category the site does not list.
        App.waitUntil("the first page", () -> sectionRows(rows).size() == 8);
        // The header's refresh empties the section; the reload fills it on the main thread.
        rows.getChildAt(0).findViewById(R.id.tvRefresh).performClick();
        // The post list is reached through two private fields, categorySection then posts.
        App.unchangedWhileTheMainThreadWaits((List<?>) App.field(App.field(latest, "categorySection"), "posts"));
        App.waitUntil("the first page again", () -> sectionRows(rows).size() == 8);
        // Reaching the bottom changes the scroll state twice while page 2 loads.
        latest.recyclerView.scrollTo(0, 1_000_000);
        // The looper runs 150 ms, then a real second passes with the looper idled in steps, so a
        // duplicate page request would have time to land.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        long settle = System.currentTimeMillis() + 1000;
        App.waitUntil("a settled list", () -> System.currentTimeMillis() > settle);
        // 8 + 10 = 18: page 2 was added once, not once per scroll-state change.
        assertEquals(18, sectionRows(rows).size());
    }

    @Test
    public void bookmarkedPostsSectionListsTheBookmarkedPosts() {
        ViewPostActivity post = openPost(24);
        bookmarkedPostsSection(post);
        // With nothing bookmarked, the section only shows no_post_bookmarked.
        assertTrue(ShadowToast.showedToast(post.getString(R.string.no_post_bookmarked)));
        post.bookmarkButton.performClick();

        // Post 26's section lists just the one bookmarked post, 24.
        ViewGroup rows = bookmarkedPostsSection(openPost(26));
        App.waitUntil("the bookmarked post", () -> !sectionRows(rows).isEmpty());
        assertEquals("[Thời sự: bản tin số 24]", sectionRows(rows).toString());
    }

    @Test
    public void adsRunThroughTheStandInWithTheFullscreenAdOnEveryTenthPost() {
        android.content.SharedPreferences counter = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ad_post", Context.MODE_PRIVATE);
        // Preset to 9 so that this open is the tenth.
        counter.edit().putInt("ad_post_count", 9).commit();
        ViewPostActivity post = openPost(24);
        assertTrue(((ViewGroup) post.findViewById(R.id.banner_container)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);
        // Opening a post adds 1 to ad_post_count.
        assertEquals(10, counter.getInt("ad_post_count", 0));
        App.launch(ViewPostActivity.class, new Intent());
        // After reaching 10, the next open sets the counter back to 1.
        assertEquals(1, counter.getInt("ad_post_count", 0));
    }
}
