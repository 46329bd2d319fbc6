/*
 * Shows a swipe-to-refresh, endlessly scrolling list of posts from the "video" category, falling
 * back to the latest-posts category when that lookup throws. onCreateView wires the views and
 * calls onRefresh, which resets to page 1 and starts a PostLoadTask; the scroll listener calls
 * loadNextPage, which advances the page and starts another. Each task downloads a JSON array off
 * the main thread, builds Article objects, and then, on the UI thread, replaces or extends the
 * posts list the adapter reads. The page number lives in dataSource; reachedEnd stops paging.
 */
package vn.zaldalio.Tabs;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.zaldalio.AppHelper;
import vn.zaldalio.Article;
import vn.zaldalio.CategoryList;
import vn.zaldalio.PostQuery;
import vn.zaldalio.R;
import vn.zaldalio.SectionedRecyclerViewAdapter.RecyclerViewNoBugLinearLayoutManager;
import vn.zaldalio.ViewPostActivity;

public class VideoTabFragment2 extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ShimmerFrameLayout shimmerLayout;
    PostsAdapter adapter;
    CategoryList repository;
    SwipeRefreshLayout refreshLayout;
    List<Article> posts = new ArrayList<>();
    Boolean loading = false;
    PostQuery dataSource;
    /**
     * The last task started; onRefresh cancels it so that a stale page cannot land after a
     * refresh.
     */
    PostLoadTask loadTask;
    RecyclerView postList;
    RecyclerViewNoBugLinearLayoutManager layoutManager;
    FloatingActionButton scrollToTopButton;
    boolean reachedEnd = false;

    public VideoTabFragment2() {
    }

    /**
     * Swipe refresh is disabled while a page loads, so a refresh cannot start alongside it. The
     * page is advanced before the URL is built, so from page 2 the URL asks for page 3.
     */
    private void loadNextPage() {
        if (!reachedEnd) {
            refreshLayout.setEnabled(false);
            dataSource.setPage(dataSource.getPage() + 1);

            String url = dataSource.buildUrl();
            // A null URL means there is nothing to request, so refresh is turned back on and no
            // task starts.
            if (url == null) {
                refreshLayout.setEnabled(true);
                return;
            }
            loadTask = new PostLoadTask(url);
            loadTask.execute();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // On the first call, from onCreateView, loadTask is still null and the catch absorbs
            // that. Cancelling makes the old task's UI step return early through isCancelled.
            loadTask.cancel(true);
        } catch (Exception ignored) {
        }

        // The list is emptied and the adapter notified before loading, so old rows vanish while
        // the shimmer shows. Scrolling stays off until onPostExecute turns it back on.
        clearPosts();
        adapter.notifyDataSetChanged();
        reachedEnd = false;
        showShimmer();
        dataSource.setPage(1);
        layoutManager.setScrollEnabled(false);

        // When offline the user is told, the spinner and the shimmer are stopped and scrolling is
        // turned back on. No task is started, so the list stays empty.
        if (AppHelper.isSiteReachable() == false)
        {
            Toast.makeText(getContext(), getString(R.string.connect_error_message), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            layoutManager.setScrollEnabled(true);
            hideShimmer();
            return;
        }

        loadTask = new PostLoadTask(dataSource.buildUrl());
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_frag_video, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        postList = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer);

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        scrollToTopButton = (FloatingActionButton) rootView.findViewById(R.id.fab_to_top);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.smoothScrollToPosition(postList, null, 0);
            }
        });
        postList.setHasFixedSize(true);
        postList.setLayoutManager(layoutManager);
        repository = new CategoryList(getContext());

        // If the video category lookup throws, the latest-posts category is used instead; either
        // one supplies the page counter, the URL builder and the stored posts.
        try {
            dataSource = repository.getCategoryDatabase().getCategoryByName("video");
        } catch (Exception e) {
            e.printStackTrace();
            dataSource = repository.getCategoryById(CategoryList.CAT_LATEST);
        }
        // The adapter gets the same list object that this fragment clears and fills, so in-place
        // changes reach it.
        posts = dataSource.getPosts();
        adapter = new PostsAdapter(getContext(),posts,getActivity());
        postList.setAdapter(adapter);

        if (getActivity() instanceof ViewPostActivity) {
            postList.setScrollBarFadeDuration(0);
        }

        postList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // Starts the first load. It must come last, because onRefresh uses the adapter,
        // layoutManager, shimmerLayout and dataSource set above.
        onRefresh();
        return rootView;
    }

    public void clearPosts() {
        posts.clear();
        dataSource.setPosts(posts);
    }

    void showShimmer() {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
    }

    void hideShimmer() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    public class PostLoadTask extends AsyncTask<Void, Void, Boolean> {
        private String responseBody;
        private String url;

        private PostLoadTask(String url) {
            this.url = url;
        }

        /**
         * Runs off the main thread and adds nothing to posts itself: results gather in tmpList and
         * are merged by a Runnable posted from the finally block. It returns true once the array
         * has been parsed, even if some entries were dropped, and false when the request or the
         * top-level parse fails.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            TimeZone tz = TimeZone.getDefault();

            final List<Article> tmpList = new ArrayList<>();
            boolean anyError = false;
            Exception error = null;
            try {
                // ignoreContentType lets Jsoup accept the JSON body instead of rejecting a
                // non-HTML type. A non-2xx status throws HttpStatusException, which the UI step
                // turns into a toast.
                responseBody = Jsoup.connect(url)
                        .method(org.jsoup.Connection.Method.GET)
                        .ignoreContentType(true)
                        .execute()
                        .body();

                JSONArray listPost = new JSONArray(responseBody);
                for (int idx = 0; idx < listPost.length(); idx++) {
                    // Each entry is parsed in its own try, so a malformed post is logged and
                    // skipped while the rest of the page still loads. A missing id,
                    // title.rendered, content.rendered, link, date_gmt or _embedded throws and
                    // drops the entry.
                    try {
                        JSONObject obj = listPost.getJSONObject(idx);

                        int id = obj.getInt("id");

                        // An absent categories array gives null here, and the length call then
                        // throws, dropping the post as well.
                        JSONArray categoriesIndex = obj.optJSONArray("categories");
                        int[] categories = new int[categoriesIndex.length()];
                        for (int i = 0; i < categoriesIndex.length(); i++)
                            categories[i] = categoriesIndex.optInt(i);

                        //BEGIN Intercept Author and Media
                        JSONObject rendered;

                        rendered = obj.getJSONObject("title");
                        String title = rendered.getString("rendered");

                        rendered = obj.getJSONObject("content");
                        String content = rendered.getString("rendered");

                        String link = obj.getString("link");

                        // The parsed time is shifted by the device zone's raw offset, which
                        // excludes daylight saving. At UTC+7 the offset is 25,200,000 ms, so a
                        // parsed 10:00 becomes 17:00.
                        String date_gmt = obj.getString("date_gmt");
                        long dateInMs = AppHelper.isoDateFormat.parse(date_gmt).getTime();
                        dateInMs += tz.getRawOffset();

                        Date post_date = new Date(dateInMs);

                        // Featured image and author are optional: any failure reading the first
                        // wp:featuredmedia entry or the first author leaves an empty string.
                        String featuredMedia = "";
                        JSONObject medias = obj.getJSONObject("_embedded");
                        try {
                            JSONArray media = medias
                                    .optJSONArray("wp:featuredmedia");
                            JSONObject fm = media.getJSONObject(0);
                            featuredMedia = fm.getString("source_url");
                        } catch (Exception e) {
                        }

                        String author = "";
                        try {
                            author = medias.optJSONArray("author").getJSONObject(0).getString("name");
                        } catch (Exception ignored) {

                        }
                        //END Intercept Author and Media

                        Article post;
                        try {
                            // Without a featured image, use the thumbnail of an embedded video
                            Element el = Jsoup.parse(content).selectFirst("iframe");

                            if (el != null && featuredMedia.equalsIgnoreCase("")) {
                                String src = el.attr("src");
                                if (src != null) {
                                    featuredMedia = AppHelper.getYoutubeThumbnail(src);
                                }
                            }

                            // A null thumbnail result becomes an empty string, so Article gets a
                            // non-null image value.
                            if (featuredMedia == null) featuredMedia = "";

                            // Only posts whose categories all pass repository.hasAllCategories are
                            // kept; the others are left out without a log.
                            if(repository.hasAllCategories(categories)) {
                                int pos = (tmpList.size() + posts.size()) % 5;
                                android.support.v4.app.FragmentActivity act = getActivity();
                                if (act instanceof ViewPostActivity) {
                                    // Skip the post that is currently open
                                    if (((ViewPostActivity)act).getPost().getId() == id) {
                                       continue;
                                    } else {
                                        post = new Article(id, categories, title, featuredMedia, post_date, content, author, link);
                                    }
                                } else {
                                    post = new Article(id, categories, title, featuredMedia, post_date, content, author, link);
                                }
                                try {
                                    post.loadFromJson(obj.getJSONObject("customs"));
                                } catch (Exception ignored) {
                                }
                                tmpList.add(post);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } catch (Exception e) {
                // A failed request, or a body that is not a JSON array, ends here; the exception
                // is kept so the UI step can choose its toast.
                e.printStackTrace();
                anyError = true;
                error = e;
                return false;
            } finally {
                // The finally block runs on both outcomes, before doInBackground returns, and
                // copies the flags into finals for the Runnable. When the fragment is detached,
                // getActivity() is null and the resulting exception is caught, so the page is
                // discarded.
                final boolean finalAnyError = anyError;
                final Exception finalError = error;
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A task cancelled by a refresh leaves the list alone.
                            if (isCancelled()) return;
                            // Turns back on the swipe refresh that loadNextPage disabled.
                            refreshLayout.setEnabled(true);
                            if (!finalAnyError) {
                                int currentPage = dataSource.getPage();

                                // Page 1 replaces the list; any other page is appended after the
                                // posts already shown. The list the adapter reads changes only
                                // here, on the UI thread, after the whole array has been read.
                                if (currentPage == 1) {
                                    posts.clear();
                                }
                                posts.addAll(tmpList);
                                dataSource.setPosts(posts);
                                adapter.setPosts(dataSource.getPosts());
                            }
                            if (finalAnyError) {
                                // A 400 status is treated as a request past the last page: the
                                // no-more toast shows, and reachedEnd blocks loadNextPage until
                                // onRefresh clears it. Any other failure only shows the error
                                // toast, so a later scroll can retry.
                                if (finalError instanceof org.jsoup.HttpStatusException) {
                                    if (((org.jsoup.HttpStatusException) finalError).getStatusCode() == 400) {
                                        Toast.makeText(getContext(),
                                                dataSource.getTag() + " " + getString(R.string.no_more),
                                                Toast.LENGTH_SHORT).show();
                                        reachedEnd = true;
                                    } else {
                                        Toast.makeText(getContext(),
                                                dataSource.getTag() + " " + getString(R.string.error_loading_data),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getContext(),
                                            dataSource.getTag() + " " + getString(R.string.error_loading_data),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else if (tmpList.isEmpty() && !posts.isEmpty()) {
                                // A successful but empty page while posts are already shown also
                                // ends paging, for example page 3 returning [] after 20 posts. An
                                // empty first page leaves posts empty and takes the notify branch
                                // instead.
                                Toast.makeText(getContext(),
                                        dataSource.getTag() + " " + getString(R.string.no_more),
                                        Toast.LENGTH_SHORT).show();
                                reachedEnd = true;
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets loading and shows the swipe spinner for refreshes and next-page loads alike; the
         * catches absorb a null activity or view.
         */
        @Override
        protected void onPreExecute() {
            loading = true;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshLayout.setRefreshing(true);
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * When a refresh cancels the task, AsyncTask calls onCancelled instead of this method, so
         * a superseded task neither steps the page back nor hides the shimmer; the new task's call
         * does that.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A failed page is stepped back, so the next scroll asks for it again.
            if (!aBoolean && dataSource.getPage() > 1) {
                dataSource.setPage(dataSource.getPage() - 1);
            }
            // Runs on success and failure alike, undoing what onRefresh and onPreExecute set:
            // scrolling back on, spinner and shimmer off.
            loading = false;
            layoutManager.setScrollEnabled(true);
            refreshLayout.setRefreshing(false);
            hideShimmer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean tabsContainer = getActivity() instanceof android.support.v7.app.AppCompatActivity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
