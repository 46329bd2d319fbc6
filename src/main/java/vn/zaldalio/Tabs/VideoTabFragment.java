/*
 * Shows one category's posts in a RecyclerView, loading them page by page from a URL built by the
 * PostQuery that matches the fragment's cat_id argument. onRefresh resets to page 1 and starts a
 * PostsLoader. As the end of the list is scrolled, the EndlessScrollListener calls loadNextPage,
 * which raises the page number and starts another loader unless one is running. Each loader
 * fetches and parses a JSON array of posts on a background thread, then posts one UI-thread
 * runnable that merges the page into the posts list and notifies the adapter. onPostExecute then
 * clears the loading flags. The loading flag, the repository's page number and the posts list are
 * the state these steps share.
 */
package vn.zaldalio.Tabs;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

/**
 * Fragment display list of posts of a specific category.
 * A shimmer layout is shown while posts are being loaded.
 */

public class VideoTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerViewNoBugLinearLayoutManager layoutManager;
    ShimmerFrameLayout shimmerLayout;
    PostsAdapter adapter;
    FloatingActionButton fabToTop;
    /**
     * Holds the task started most recently; onRefresh cancels it before starting a new one.
     */
    PostsLoader loadTask;

    /**
     * Replaced in onCreateView by the repository's list, which is then handed to the adapter, so
     * loaders merge into that same list object.
     */
    List<Article> posts = new ArrayList<>();
    /**
     * True from a loader's onPreExecute until finishLoading; loadNextPage refuses to start a
     * request while it is set.
     */
    Boolean loading = false;
    boolean loadingMore = false;
    String searchQuery;

    PostQuery repository;
    CategoryList categoryProvider;

    private void loadNextPage() {
        // The scroll listener fires on every scroll event while the last item is visible, so this
        // guard keeps a single page request in flight. execute() runs onPreExecute on the calling
        // thread before returning, so the flag is already true for the next scroll event.
        if (loading) {
            return;
        }
        // Pull-to-refresh is disabled while a page loads. The loader's UI runnable enables it
        // again, unless that task was cancelled.
        swipeRefresh.setEnabled(false);
        // Example: after page 2 this requests page 3. If that request fails, finishLoading sets
        // the page back to 2.
        repository.setPage(repository.getPage() + 1);
        loadTask = new PostsLoader(currentUrl());
        loadTask.execute();
    }

    private String currentUrl() {
        // Search results need the query in the URL; every other category builds its URL from its
        // own state alone.
        return repository.getType() == CategoryList.CAT_SEARCH_RESULT
                ? repository.buildSearchUrl(searchQuery)
                : repository.buildUrl();
    }

    /**
     * Call to refresh posts, this method will clear old posts and
     * try to fetch a new set of articles.
     */
    @Override
    public void onRefresh() {
        // The catch also covers the first refresh from onCreateView, when no task exists yet. A
        // cancelled task skips onPostExecute and its UI runnable returns early, so it cannot touch
        // the list or reset the flags.
        try {
            loadTask.cancel(true);
        } catch (Exception ignored) {
        }
        // Clear old articles
        clearPosts();
        adapter.notifyDataSetChanged();

        // Reset page status
        showShimmer();
        // Page 1 makes a successful result replace the list instead of appending to it.
        repository.setPage(1);
        // Scrolling stays off until the first page is handled, either in the offline branch below
        // or in finishLoading.
        layoutManager.setScrollEnabled(false);
        // When offline, no request is sent; the spinner and the shimmer are stopped and
        // scrolling is turned back on.
        if (!AppHelper.isSiteReachable()) {
            Toast.makeText(getContext(), getString(R.string.connect_error_message), Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
            layoutManager.setScrollEnabled(true);
            hideShimmer();
            return;
        }

        // Start fetching first page of posts
        loadTask = new PostsLoader(currentUrl());
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_frag_video, container, false);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Setup recycler view
        recyclerView = view.findViewById(R.id.recyclerview);
        shimmerLayout = view.findViewById(R.id.shimmer);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        fabToTop = view.findViewById(R.id.fab_to_top);
        fabToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls back to the first item.
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Fragment is go with a category (cat_id)
        // Category know everything about how to fetch, how many,
        // what to do with response and give us posts to display
        // Fetch the category (repository)
        categoryProvider = new CategoryList(getContext());
        Bundle args = getArguments();
        // The fragment must be created with a cat_id argument, as HomeTabFragment does; a fragment
        // created without arguments fails here.
        repository = categoryProvider.getCategoryById(args.getInt("cat_id"));
        posts = repository.getPosts();
        adapter = new PostsAdapter(getContext(), posts, getActivity());
        recyclerView.setAdapter(adapter);

        // Make scrollbar fade instantly on ViewPostActivity
        if (getActivity() instanceof ViewPostActivity) {
            recyclerView.setScrollBarFadeDuration(0);
        }
        // The listener only reports that the end of the list is visible; the loading guard in
        // loadNextPage stops duplicate requests.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // Fetch articles
        onRefresh();
        return view;
    }

    /**
     * Empties the list object itself rather than replacing it, so every holder of that reference
     * sees it empty.
     */
    public void clearPosts() {
        posts.clear();
        repository.setPosts(posts);
    }

    /**
     * An inner task that works on this fragment's views and fields. Its Boolean result is true
     * when fetching and parsing the array succeeded, however many posts were kept.
     */
    @SuppressLint("StaticFieldLeak")
    public class PostsLoader
            extends AsyncTask<Void, Void, Boolean> {
        private String url, responseBody;

        private PostsLoader(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            // If the fragment is detached, getActivity() returns null and the exception is
            // swallowed, so the spinner is simply not shown.
            try {
                getActivity()
                        .runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            swipeRefresh.setRefreshing(true);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean failure = false; // failed fetching for some reason
            Exception error = null; // why
            TimeZone timezone = TimeZone.getDefault();

            // Temp list, we'll add all items at once to RecyclerView to improve performance
            List<Article> tempList = new ArrayList<>();

            try {
                // ignoreContentType lets Jsoup return a JSON body instead of rejecting non-HTML
                // content. A non-2xx status throws HttpStatusException, which the outer catch
                // records.
                responseBody = Jsoup
                        .connect(url)
                        .method(org.jsoup.Connection.Method.GET)
                        .ignoreContentType(true)
                        .execute()
                        .body();

                // A body that is not a JSON array fails the whole page, not just one post.
                JSONArray postsArr = new JSONArray(responseBody);
                // Add new posts to current list
                for (int i = 0; i < postsArr.length(); ++i) {
                    // Any exception thrown inside this block skips only the current post.
                    try {
                        JSONObject postObject = postsArr.getJSONObject(i);

                        int id = postObject.getInt("id"),
                                categories[] = null;

                        // Add post's categories
                        JSONArray categoriesObject = postObject.optJSONArray("categories");
                        // When a post has no categories array, optJSONArray returns null, this
                        // line throws, and the per-post catch skips the post.
                        categories = new int[categoriesObject.length()];
                        for (int j = 0; j < categoriesObject.length(); j++) {
                            categories[j] = categoriesObject.optInt(j);
                        }

                        String title = postObject.getJSONObject("title").getString("rendered");
                        String content = postObject.getJSONObject("content").getString("rendered");
                        String url = postObject.getString("link");
                        String dateString = postObject.getString("date_gmt");

                        //convering date using gmt timezone to default timezone
                        long localTime = AppHelper.isoDateFormat.parse(dateString).getTime()
                                + timezone.getRawOffset();
                        // getRawOffset ignores daylight saving. Example: with a raw offset of +7
                        // hours, 25,200,000 ms are added to the parsed instant.
                        Date date = new Date(localTime);

                        String thumbnail = "", authorName = "";
                        // getJSONObject throws when _embedded is absent, which skips the post. A
                        // missing media or author array only leaves the thumbnail or the author
                        // name empty.
                        JSONObject embedded = postObject.getJSONObject("_embedded");
                        JSONArray featuredMedia = embedded.optJSONArray("wp:featuredmedia");
                        JSONArray author = embedded.optJSONArray("author");
                        // try to get a thumbnail
                        try {
                            if (featuredMedia != null) {
                                thumbnail = featuredMedia.getJSONObject(0).getString("source_url");
                            }
                        } catch (Exception e) {
                            // Do nothing silently
                        }
                        // try to get author name
                        try {
                            if (author != null) {
                                authorName = author.getJSONObject(0).getString("name");
                            }
                        } catch (Exception e) {
                            // Do nothing silently
                        }


                        // Try to get image from an embedded frame in the post content
                        try {
                            // An iframe's src is used only when no featured image was found.
                            // Unlike the two blocks above, an exception here skips the whole post.
                            Element content_html = Jsoup.parse(content).selectFirst("iframe");
                            if (content_html != null && thumbnail.equalsIgnoreCase("")) {
                                String sourceThumbnail = content_html.attr("src");
                                if (sourceThumbnail != null) {
                                    thumbnail = AppHelper.getYoutubeThumbnail(sourceThumbnail);
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Turns a null returned by the thumbnail helper into an empty string
                        // before the Article is built.
                        if (thumbnail == null) {
                            thumbnail = "";
                        }
                        // Only posts whose categories pass hasAllCategories are shown. Rejected posts are
                        // dropped silently.
                        if (categoryProvider.hasAllCategories(categories)) {
                            final int THUMBNAIL_ALLOWED_COUNT = 5;
                            Article postToAdd;
                            boolean addThumbnail =
                                    ((posts.size() + tempList.size()) % THUMBNAIL_ALLOWED_COUNT) == 0;
                            FragmentActivity activity = getActivity();
                            if (activity instanceof ViewPostActivity
                                    && ((ViewPostActivity) activity).getPost().getId() == id) {
                                // Do not add article to display post that is currently displayed
                                continue;
                            }
                            postToAdd = new Article(id, categories, title, thumbnail, date, content, authorName, url);
                            try {
                                // The customs object is optional. If it is missing or loadFromJson
                                // throws, the post is kept with only the fields read above.
                                postToAdd.loadFromJson(postObject.getJSONObject("customs"));
                            } catch (Exception ignored) {
                            }

                            // Posts gather in tempList and reach the shared list only in the UI
                            // runnable below.
                            tempList.add(postToAdd);
                            // Add post to list
                        }
                    } catch (Exception e) {
                        // Skip posts that can't be parsed
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Network errors, status errors and errors parsing the top-level array land here.
                // The errored branch below then ignores anything already collected in tempList.
                e.printStackTrace();
                failure = true;
                error = e;
            } finally {
                // So we can use error variable in the runnable below
                final boolean errored = failure;
                final Exception errorException = error;

                // Display error to user if can't get any item
                try {
                    // The merge runs on the UI thread rather than here. If the fragment is
                    // detached, getActivity() returns null and the exception is swallowed, so the
                    // page is dropped.
                    getActivity()
                            .runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A task cancelled by a refresh leaves the list alone.
                                            if (isCancelled()) return;
                                            swipeRefresh.setEnabled(true);
                                            String errorMessage;
                                            if (errored) {
                                                // An HttpStatusException whose getStatusCode() is 400 ends paging with the
                                                // no_more message. Any other failure shows
                                                // error_loading_data.
                                                if (errorException instanceof org.jsoup.HttpStatusException
                                                        && (((org.jsoup.HttpStatusException) errorException).getStatusCode() == 400)) {
                                                    // Example: a request for a page beyond the last that
                                                    // answers with status 400 shows the category tag
                                                    // followed by the no_more text, and finishLoading
                                                    // then steps the page back.
                                                    errorMessage =
                                                            repository.getTag()
                                                                    + " "
                                                                    + getString(R.string.no_more);
                                                } else {
                                                    errorMessage =
                                                            repository.getTag()
                                                                    + " "
                                                                    + getString(R.string.error_loading_data);
                                                }
                                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                // Clear old posts if we're fetching first page.
                                                // The list the adapter reads changes only here, on
                                                // the UI thread, with the whole page in one batch.
                                                if (repository.getPage() == 1) {
                                                    // Example: a refresh with 10 old posts replaces them
                                                    // with page 1. A following page 2 of 10 posts is
                                                    // appended, giving 20.
                                                    posts.clear();
                                                }
                                                posts.addAll(tempList);
                                                repository.setPosts(posts);
                                                adapter.setPosts(repository.getPosts());
                                                // An empty page after earlier posts means the list
                                                // has ended, so the toast is shown and the adapter
                                                // is not notified. An empty first page still
                                                // notifies the adapter, which shows an empty list.
                                                if (tempList.isEmpty() && !posts.isEmpty()) {
                                                    errorMessage =
                                                            repository.getTag()
                                                                    + " "
                                                                    + getString(R.string.no_more);
                                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                } catch (Exception ignored) {
                }
            }

            // Skipped posts do not count as a failure; only an exception in the fetch or in
            // parsing the array does.
            return !failure;
        }

        /**
         * This resets state the same way whether the load succeeded or not; a failed page is
         * stepped back, so the next scroll asks for it again.
         */
        protected void finishLoading(Boolean success) {
            loading = false;
            // Undoes the scroll lock set by onRefresh; a next-page load leaves it enabled, so this
            // has no effect there.
            layoutManager.setScrollEnabled(true);
            swipeRefresh.setRefreshing(false);
            hideShimmer();

            // On success the page number stays. A failed first page stays at 1, because the page
            // is never stepped below 1.
            if (success) {
            } else if (repository.getPage() > 1) {
                repository.setPage(repository.getPage() - 1);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Not called for cancelled tasks, so a refresh that cancels a loader leaves the flags
            // for the new loader to reset.
            finishLoading(success);
        }
    }

    /**
     * Shown by onRefresh while the first page loads, and hidden by finishLoading or by the offline
     * branch.
     */
    void showShimmer() {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
    }

    void hideShimmer() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    public void search(String query) {
        // Only the search-result fragment reacts; a fragment of any other category ignores the
        // query. Storing the query before onRefresh matters, because currentUrl reads it when the
        // loader is created.
        if (repository.getType() == CategoryList.CAT_SEARCH_RESULT) {
            searchQuery = query;
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
