/*
 * Shows a menu of category labels and a scrolling list of posts for the chosen category, and
 * switches between the two views. Tapping a label, swiping to refresh or reaching the end of the
 * list each starts a LoadPostsTask. The task fetches a JSON array of posts from the URL built for
 * the current category and page, parses it into Article objects off the UI thread, then appends
 * them to the posts list on the UI thread. The posts list is the same list handed to PostsAdapter,
 * so every change to it is followed by an adapter notification. onCreateView must run before any
 * other method, because it creates every view, the repository and the first currentCategory.
 */
package vn.zaldalio.Tabs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexboxLayout;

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
import vn.zaldalio.TabActivity;
import vn.zaldalio.ViewPostActivity;
import vn.zaldalio.utils.ExchangeRateActivity;

public class CategoryPostsFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Category types that never get a label button: the default category's type plus the fixed
     * list types added in onCreateView.
     */
    ArrayList<Integer> categoryIds = new ArrayList<Integer>();
    CategoryList categoryRepository;
    FlexboxLayout catsContainer;
    LinearLayout linearContainer;
    /**
     * Every label created by addCategoryButtons, kept so a tap can reset all of them to normal
     * style before highlighting one.
     */
    ArrayList<TextView> categoryViews = new ArrayList<TextView>();
    RecyclerView postList;
    PostsAdapter adapter;
    PostQuery currentCategory = null;
    /**
     * The same list instance is passed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    List<Article> posts = new ArrayList<Article>();
    TextView catsLabel;
    TextView currentCatText;
    /**
     * Set to true while a task is running and reset in onPostExecute.
     */
    Boolean loading = false;
    RecyclerViewNoBugLinearLayoutManager layoutManager;
    android.support.design.widget.FloatingActionButton fabToTop;
    ScrollView scrollView;
    SwipeRefreshLayout swipeRefresh;
    ShimmerFrameLayout shimmer;
    /**
     * Holds the latest task so that a category switch or refresh can cancel it before starting a
     * new one.
     */
    LoadPostsTask loadTask;
    Button exchangeRateButton;
    Switch serviceSwitch;
    /**
     * While true, loadNextPage does nothing.
     */
    boolean locked = false;

    /**
     * Empties the shared list and shows the shimmer before switching, so the old category's posts
     * never appear under the new label. Restarts at page 1 and hides the menu in favour of the
     * list.
     */
    private void selectCategory(PostQuery category) {
        posts.clear();
        currentCategory.setPosts(posts);
        adapter.notifyDataSetChanged();
        startLoading();
        try {
            // Cancelling makes the old task's UI runnable return early through its isCancelled
            // check, so late results from the previous category are dropped.
            loadTask.cancel(true);
        } catch (Exception e) {
        }
        currentCategory = category;
        currentCategory.setPage(1);
        scrollView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.VISIBLE);
        fabToTop.setVisibility(View.VISIBLE);
        currentCatText.setText(AppHelper.fromHtml(category.getTag()));
        // The request URL comes from the new category combined with every category of the same
        // type in the repository.
        loadTask = new LoadPostsTask(currentCategory.buildCategoriesUrl(
                categoryRepository.getCategoriesByType(currentCategory.getType())));
        loadTask.execute();
    }

    private void addCategoryButtons() {
        for (final PostQuery category : categoryRepository.getCategories()) {
            // A button is made only for a category whose type is not excluded by categoryIds and
            // whose id equals CAT_LATEST. For example, a category whose type is CAT_POPULAR is
            // skipped because that type is in categoryIds.
            if (categoryIds.indexOf(category.getType()) < 0 && category.getCategoryId() == CategoryList.CAT_LATEST) {
                final TextView txt = new TextView(getContext());
                txt.setText(category.getTag());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(5, 10, 5, 5);
                txt.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_radius_red));
                txt.setLayoutParams(lp);
                catsContainer.addView(txt);
                txt.setPadding(15, 15, 15, 15);
                txt.setTextColor(getResources().getColor(R.color.white));
                txt.setClickable(true);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the label of the category already shown only brings the list
                        // back into view, without clearing it or reloading.
                        if (category.getType() == currentCategory.getType()) {
                            scrollView.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            fabToTop.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Only one label is highlighted at a time: all labels are set back to
                        // normal, then the tapped one is set to bold italic.
                        for (TextView catView : categoryViews) {
                            catView.setTypeface(null, Typeface.NORMAL);
                        }
                        txt.setTypeface(null, Typeface.BOLD_ITALIC);
                        selectCategory(category);
                    }
                });
                categoryViews.add(txt);
            }
        }
    }

    /**
     * Called by the endless scroll listener to fetch the next page of the current category and
     * append it to the list.
     */
    private void loadNextPage() {
        if (!locked) {
            // The page is raised before the URL check, so when buildUrl returns null the method
            // exits with the page already one higher.
            currentCategory.setPage(currentCategory.getPage() + 1);
            if (currentCategory.buildUrl() == null) {
                return;
            }
            loadTask = new LoadPostsTask(currentCategory.buildCategoriesUrl(
                    categoryRepository.getCategoriesByType(currentCategory.getType())));
            loadTask.execute();
        }
    }

    /**
     * The exchange rate screen opens only when isExchangeRateApiReachable passes. Otherwise a short error
     * toast is shown.
     */
    private void openExchangeRate() {
        if (AppHelper.isExchangeRateApiReachable()) {
            Intent intent = new Intent(getContext(), ExchangeRateActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else Toast.makeText(getContext(), getString(R.string.error_loading_data), Toast.LENGTH_SHORT).show();
    }

    /**
     * An inner class, so it reads and writes the fragment's fields directly, such as posts,
     * currentCategory and the views.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadPostsTask extends AsyncTask<Void, Void, Boolean> {
        private String url;
        private String responseBody;

        private LoadPostsTask(String url) {
            super();
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // Flags the fragment as loading and starts the refresh spinner on the UI thread.
            // Errors are ignored, so a detached fragment does not crash the task.
            loading = true;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swipeRefresh.setRefreshing(true);
                        } catch (Exception e) { }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            TimeZone timeZone = TimeZone.getDefault();
            boolean hasError = false;
            Exception finalE = null;
            final List<Article> newPosts = new ArrayList<>();
            try {
                // Fetches the response as plain text with ignoreContentType, so a JSON body is
                // accepted; the body must be a JSON array.
                responseBody = Jsoup.connect(url).method(org.jsoup.Connection.Method.GET).ignoreContentType(true).execute().body();

                JSONArray newPostsJSON = new JSONArray(responseBody);

                // Each post is parsed inside its own try block, so one malformed entry is logged
                // and skipped while the rest of the page is still read.
                for (int i = 0; i < newPostsJSON.length(); i++) {
                    try {
                        JSONObject postElement = newPostsJSON.getJSONObject(i);
                        int postId = postElement.getInt("id");
                        int[] categories;
                        // optJSONArray returns null when the key is absent, so a post without
                        // categories fails on the next line and is skipped.
                        JSONArray jCategories = postElement.optJSONArray("categories");
                        categories = new int[jCategories.length()];
                        for (int j=0; j < jCategories.length(); j++) {
                            categories[j] = jCategories.optInt(j);
                        }
                        String title = postElement.getJSONObject("title").getString("rendered");
                        String content = postElement.getJSONObject("content").getString("rendered");
                        String postURL = postElement.getString("link");
                        String postPublish = postElement.getString("date_gmt");
                        // The GMT timestamp from date_gmt is shifted by the default zone's raw
                        // offset, without daylight saving.
                        long publishTimestamp = (AppHelper.isoDateFormat.parse(postPublish).getTime()
                                + timeZone.getRawOffset());
                        Date publish = new Date(publishTimestamp);

                        String featuredMediaUrl = "";
                        // getJSONObject throws when _embedded is missing, which skips the whole
                        // post. A missing featured image or author only leaves that field empty.
                        JSONObject embedded = postElement.getJSONObject("_embedded");
                        try {
                            JSONArray medias = embedded.optJSONArray("wp:featuredmedia");
                            JSONObject media = medias.getJSONObject(0);
                            featuredMediaUrl = media.getString("source_url");
                        } catch (Exception e) {
                            featuredMediaUrl = "";
                        }
                        String author = "";
                        try {
                            JSONArray authors = embedded.optJSONArray("author");
                            author = authors.getJSONObject(0).getString("name");
                        } catch (Exception ignored) {
                        }
                        // When a post has no featured image, the src of the first iframe in its
                        // content is passed to getYoutubeThumbnail to use as the image.
                        Element iframe = Jsoup.parse(content).selectFirst("iframe");
                        if (iframe != null) {
                            if (featuredMediaUrl.equalsIgnoreCase("")) {
                                String linkVideo = iframe.attr("src");
                                if (linkVideo != null) {
                                    featuredMediaUrl = AppHelper.getYoutubeThumbnail(linkVideo);
                                }
                            }

                        }


                        if (featuredMediaUrl == null) {
                            featuredMediaUrl = "";
                        }
                        Article newPost = null;
                        // Posts that fail hasAllCategories for their category ids are dropped
                        // without an error.
                        if (categoryRepository.hasAllCategories(categories)) {
                            android.support.v4.app.FragmentActivity currentActivity = getActivity();
                            // Inside ViewPostActivity, the post currently open there is skipped
                            // with continue, so it is not listed beneath itself.
                            if (currentActivity instanceof ViewPostActivity) {
                                if (((ViewPostActivity) currentActivity).getPost().getId() != postId)
                                    newPost = new Article(postId, categories, title, featuredMediaUrl, publish, content, author, postURL);
                                else continue;
                            } else {
                                newPost = new Article(postId, categories, title, featuredMediaUrl, publish, content, author, postURL);
                            }

                            // The customs object is optional; if it is missing or loadFromJson
                            // throws, the post is kept without those values.
                            try {
                                newPost.loadFromJson(postElement.getJSONObject("customs"));
                            } catch (Exception ignored) {
                            }
                            newPosts.add(newPost);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The finally block still runs after this return, so the UI update below also
                // happens on success.
                return true;
            } catch (Exception e) {
                hasError = true;
                finalE = e;
                e.printStackTrace();
            } finally {
                // Copies into final locals so the anonymous Runnable can read the error state.
                final boolean errored = hasError;
                final Exception finalE1 = finalE;
                // If getActivity() returns null after the fragment is detached, the exception is
                // swallowed and no UI update is made.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A task cancelled by a category switch or a refresh leaves the list alone.
                            if (isCancelled()) return;
                            swipeRefresh.setEnabled(true);
                            String errorMsg;
                            if (errored) {
                                // An HTTP 400 response is shown as the category tag followed by
                                // the no_more string. Any other status or failure shows the tag
                                // followed by error_loading_data.
                                if (finalE1 instanceof org.jsoup.HttpStatusException) {
                                    if (((org.jsoup.HttpStatusException) finalE1).getStatusCode() == 400) {
                                        errorMsg = currentCategory.getTag() + " " + getString(R.string.no_more);
                                    } else {
                                        errorMsg = currentCategory.getTag() + " " + getString(R.string.error_loading_data);
                                    }
                                } else {
                                    errorMsg = currentCategory.getTag() + " " + getString(R.string.error_loading_data);
                                }
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                // The list the adapter reads changes only here, on the UI thread:
                                // page 1 empties it, and the page is appended after it is parsed.
                                if (currentCategory.getPage() == 1) {
                                    posts.clear();
                                }
                                posts.addAll(newPosts);
                                currentCategory.setPosts(posts);
                                adapter.setPosts(currentCategory.getPosts());
                                // When a later page returns nothing while posts are already
                                // listed, a "no more" toast appears and the adapter is not
                                // notified again.
                                if (newPosts.isEmpty() && !posts.isEmpty()) {
                                    Toast.makeText(getContext(), currentCategory.getTag() + " " + getString(R.string.no_more), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
            // Reached only after an exception, so onPostExecute receives false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            loading = false;
            layoutManager.setScrollEnabled(true);
            swipeRefresh.setRefreshing(false);
            stopLoading();
            if (loaded) {
            }
        }
    }

    /**
     * Restarts the current category from page 1 with an empty list. When the server is
     * unreachable, the spinner and the shimmer are stopped and no task is started.
     */
    @Override
    public void onRefresh() {
        try {
            loadTask.cancel(true);
        } catch (Exception e) {
        }
        posts.clear();
        currentCategory.setPosts(posts);
        adapter.notifyDataSetChanged();
        startLoading();
        currentCategory.setPage(1);
        // Scrolling is turned off while the list is empty and reloading. It is turned back on
        // either in the unreachable branch below or in onPostExecute.
        layoutManager.setScrollEnabled(false);
        if (!AppHelper.isSiteReachable()) {
            Toast.makeText(getContext(), getString(R.string.connect_error_message), Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
            layoutManager.setScrollEnabled(true);
            stopLoading();
            return;
        }
        loadTask = new LoadPostsTask(currentCategory.buildCategoriesUrl(
                categoryRepository.getCategoriesByType(currentCategory.getType())));
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views and wires their listeners, but starts no network request. The menu
        // stays visible until a category is picked or the list is refreshed.
        View view = inflater.inflate(R.layout.tab_frag_menu, container, false);

        categoryRepository = new CategoryList(getContext());

        catsContainer = (FlexboxLayout) view.findViewById(R.id.cats_container);

        linearContainer = (LinearLayout) view.findViewById(R.id.linear_container);
        postList = (RecyclerView) view.findViewById(R.id.list_post_container);
        shimmer = (ShimmerFrameLayout) view.findViewById(R.id.shimmer);
        exchangeRateButton = (Button) view.findViewById(R.id.btn_open_tygia);
        serviceSwitch = (Switch) view.findViewById(R.id.switch_service);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        catsLabel = (TextView) view.findViewById(R.id.txt_cats);
        currentCatText = (TextView) view.findViewById(R.id.current_cat);

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());

        postList.setHasFixedSize(true);
        postList.setLayoutManager(layoutManager);
        adapter = new PostsAdapter(getContext(), posts, getActivity());
        postList.setAdapter(adapter);

        // Uses the category named "video" as the default. If that lookup throws, CAT_LATEST is
        // used instead, and that type is then excluded from the buttons.
        PostQuery defaultCat = null;
        try {
            defaultCat = categoryRepository.getCategoryDatabase().getCategoryByName("video");
        } catch (Exception ignored) {
            ignored.printStackTrace();
            defaultCat = categoryRepository.getCategoryById(CategoryList.CAT_LATEST);
        }
        categoryIds.add(defaultCat.getType());
        categoryIds.add(CategoryList.CAT_POPULAR);
        categoryIds.add(CategoryList.CAT_LATEST);
        categoryIds.add(CategoryList.CAT_BOOKMARKED_CATEGORIES);
        categoryIds.add(CategoryList.CAT_BOOKMARKED_POSTS);
        categoryIds.add(CategoryList.CAT_SEARCH_RESULT);
        categoryIds.add(CategoryList.CAT_FEATURE);

        // Must run after categoryIds is filled, because that list decides which categories get
        // buttons.
        addCategoryButtons();
        // The starting category is CAT_LATEST; selectCategory needs a non-null currentCategory
        // because it clears that category's posts before switching.
        currentCategory = categoryRepository.getCategoryById(CategoryList.CAT_LATEST);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // onLoadMore fires when scrolling nears the end of the list and requests the next page.
        postList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
            loadNextPage();
            }
        });

        fabToTop = (android.support.design.widget.FloatingActionButton) view.findViewById(R.id.fab_to_top);

        fabToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.smoothScrollToPosition(postList, null, 0);
            }
        });

        exchangeRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExchangeRate();
            }
        });

        // Turning the switch on schedules updates and turning it off cancels them through
        // TabActivity. If the host is not a TabActivity, the cast fails and the error is only
        // logged.
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (b) {
                        ((TabActivity) getActivity()).scheduleUpdates();
                    } else {
                        ((TabActivity) getActivity()).cancelUpdates();
                    }
                } catch (Exception ignored) {
                    Log.d(getActivity().getLocalClassName(), ignored.getMessage());
                }
            }
        });

        // The list, shimmer and scroll-to-top button start hidden, so the category menu is what
        // the user sees first.
        swipeRefresh.setVisibility(View.GONE);
        shimmer.setVisibility(View.GONE);
        fabToTop.setVisibility(View.GONE);

        if (getActivity() instanceof ViewPostActivity) {
            postList.setScrollBarFadeDuration(0);
        }

        // A placeholder task with an empty URL, so the first cancel call has an object; this
        // instance is never executed.
        loadTask = new LoadPostsTask("");
        return view;
    }


    /**
     * Returns from the post list to the category menu. Loaded posts and any running task are left
     * as they are.
     */
    public void showMenu() {
        scrollView.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
        shimmer.setVisibility(View.GONE);
        fabToTop.setVisibility(View.GONE);
    }

    /**
     * Shows the shimmer placeholder; stopLoading hides it again, once the task finishes or the
     * refresh is abandoned.
     */
    void startLoading() {
        shimmer.startShimmer();
        shimmer.setVisibility(View.VISIBLE);
    }

    void stopLoading() {
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
    }
}
