/*
 * A fragment that shows a swipe-to-refresh list of posts for one category, the bookmarked posts or
 * categories, or a search, fetched page by page as JSON over HTTP. onCreateView reads the
 * arguments and preferences, then loadSections picks the queries to show and registers one
 * CategorySection with the sectioned adapter. Each CategorySection owns its post list and paging
 * state and starts a PostFetchTask for page one and for every later page. The task parses posts on
 * a worker thread, hands them to the UI thread to merge and redraw, and then sets the section
 * state. Category bookmarks live in shared preferences as boolean keys; the same keys are read
 * back to build the bookmarked views.
 */
package vn.zaldalio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.zaldalio.SectionedRecyclerViewAdapter.RecyclerViewNoBugLinearLayoutManager;

public class SectionHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // region Fields

    Uri defaultImageUri;
    /**
     * Source of PostQuery objects by id or type; also used to check that a post's categories are
     * known and to turn category ids into tags.
     */
    vn.zaldalio.CategoryList sectionRepository;
    /**
     * Query that is registered in the adapter and drives the header; loadSections replaces it, and
     * for a search it is a newly built query.
     */
    vn.zaldalio.PostQuery currentSection;
    /**
     * The one section added to the adapter; onRefresh and loadSections act on it.
     */
    CategorySection categorySection;

    // Tag of this category
    String tag;

    // Category id of this category
    Integer catId;

    // Recycler view that will show all the sections
    RecyclerView recyclerView;

    // Layout manger for recycler view
    RecyclerViewNoBugLinearLayoutManager layoutManager;

    // Swpie to refresh layout
    SwipeRefreshLayout refreshLayout;

    /**
     * Boolean flags keyed by a prefix plus an id: "bookmark_categories" + category id here and
     * "bookmark_posts" + post id in postPrefs. The keys are parsed back to ids, so the prefix must
     * stay the same in both places.
     */
    SharedPreferences categoryPrefs;
    SharedPreferences postPrefs;
    SharedPreferences.Editor categoryPrefsEditor;
    SharedPreferences.Editor postPrefsEditor;
    /**
     * Passed from the arguments; only read when a search-result query builds its URL.
     */
    String searchString;

    // A collection of all sections we have loaded
    List<vn.zaldalio.PostQuery> displayedSections = new ArrayList<>();

    // A collection for all sections from this category
    List<vn.zaldalio.PostQuery> moreSections = new ArrayList<>();

    // Adapter to manage whole list
    private vn.zaldalio.SectionedRecyclerViewAdapter.SectionedRecyclerViewAdapter adapter;

    private SectionListener listener;


    // endregion


    // region Overrides


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(vn.zaldalio.R.layout.fragment_section_home, container, false);
        // The listener is this fragment, so a pull calls onRefresh.
        refreshLayout = view.findViewById(vn.zaldalio.R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeColors(getResources().getColor(vn.zaldalio.R.color.colorAccent));
        // Built before the arguments are read because loadSections and every CategorySection need
        // it to resolve queries.
        sectionRepository = new vn.zaldalio.CategoryList(this.getContext());

        // getArguments() is used without a null check, so the fragment must always be created with
        // a Bundle holding "tag", "search_string" and "cat_id"; getInt gives 0 when "cat_id" is
        // absent.
        tag = this.getArguments().getString("tag");
        searchString = this.getArguments().getString("search_string");
        catId = this.getArguments().getInt("cat_id");

        categoryPrefs = getContext().getSharedPreferences("bookmark_categories", Context.MODE_PRIVATE);
        // The editors are created once and reused; toggleCategoryBookmark commits through
        // categoryPrefsEditor on each tap.
        categoryPrefsEditor = categoryPrefs.edit();
        postPrefs = getContext().getSharedPreferences("bookmark_posts", Context.MODE_PRIVATE);
        postPrefsEditor = postPrefs.edit();

        // A file URI built from the package, type and entry names of img_404. It is the default
        // image of a parsed post and is compared by string in doInBackground to tell whether a
        // post still has no image of its own.
        defaultImageUri = Uri.parse("file://" +
                this.getContext().getResources().getResourcePackageName(vn.zaldalio.R.drawable.img_404) + '/' +
                this.getContext().getResources().getResourceTypeName(vn.zaldalio.R.drawable.img_404) + '/' +
                this.getContext().getResources().getResourceEntryName(vn.zaldalio.R.drawable.img_404));

        adapter = new vn.zaldalio.SectionedRecyclerViewAdapter.SectionedRecyclerViewAdapter();
        recyclerView = view.findViewById(vn.zaldalio.R.id.recyclerview);

        // Inside ViewPostActivity the scroll bar fades at once instead of lingering.
        if (getActivity() instanceof ViewPostActivity) {
            recyclerView.setScrollBarFadeDuration(0);
        }
        // Runs only after the adapter and recyclerView exist, because loadSections removes and
        // adds sections on the adapter and attaches it to the view.
        loadSections();

        return view;
    }

    /**
     * Reads the key "bookmark_categories" + index, e.g. index 12 reads "bookmark_categories12"; a
     * missing key counts as not bookmarked.
     */
    final boolean isCategoryBookmarked(int index) {
        return categoryPrefs.getBoolean("bookmark_categories" + index, false);
    }

    /**
     * Flips the stored flag and returns the new state, so true means the category has just been
     * bookmarked. commit writes synchronously, so a following loadSections for the
     * bookmarked-categories view already sees the change.
     */
    final boolean toggleCategoryBookmark(int index) {
        boolean isBookmarked = isCategoryBookmarked(index);
        categoryPrefsEditor.putBoolean("bookmark_categories" + index, !isBookmarked);
        categoryPrefsEditor.commit();

        return !isBookmarked;
    }


    // endregion

    // region Methods

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the list from catId: it clears the old section, fills displayedSections with the
     * queries to show, creates a new CategorySection (whose constructor starts loading at once)
     * and wires the adapter, layout manager and scroll-to-end paging. It is called from
     * onCreateView, so each new view gets one scroll listener.
     */
    void loadSections() {


        try {
            // On a rebuild the posts of the previous section are dropped first; on the first call
            // both fields are still null, so nothing is cleared.
            if (currentSection != null && categorySection != null) {
                categorySection.clearPosts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remove all sections first
        adapter.removeAllSections();
        // displayedSections is emptied with the adapter so the scroll listener and
        // buildCategoriesUrl never see queries of a previous build.
        displayedSections.clear();
        adapter.notifyDataSetChanged();

        // Create section (query) for this category
        currentSection = sectionRepository.getCategoryById(catId);
        // Latest, bookmarked posts and popular fall to the final else with only their own query;
        // every other id goes through the branches below.
        if (catId != vn.zaldalio.CategoryList.CAT_LATEST && catId != vn.zaldalio.CategoryList.CAT_BOOKMARKED_POSTS &&
                catId != vn.zaldalio.CategoryList.CAT_POPULAR) {
            if (catId == vn.zaldalio.CategoryList.CAT_BOOKMARKED_CATEGORIES) {
                Map<String, ?> map = AppHelper.getAllPreferences(categoryPrefs);
                List<Integer> bookmarkedCatIds = new ArrayList<>();
                // Collects every key that contains the prefix and is set to true. Example:
                // {"bookmark_categories3": true, "bookmark_categories7": false} gives [3]. A key
                // whose remainder after removing the prefix is not an integer makes parseInt
                // throw, and nothing here catches it.
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    if (entry.getKey().contains("bookmark_categories")) {
                        if (categoryPrefs.getBoolean(entry.getKey(), false)) {
                            bookmarkedCatIds.add(Integer.parseInt(entry.getKey().replace("bookmark_categories", "")));
                        }
                    }
                }

                // getCategoriesByIds takes an int array, so the boxed list is copied element by
                // element.
                int[] bookmarkedIds = new int[bookmarkedCatIds.size()];
                for (int i = 0; i < bookmarkedCatIds.size(); i++)
                    bookmarkedIds[i] = bookmarkedCatIds.get(i);

                List<vn.zaldalio.PostQuery> list = sectionRepository.getCategoriesByIds(bookmarkedIds);
                // The bookmarked queries are not added to the adapter; they only feed
                // buildCategoriesUrl and the scroll listener.
                displayedSections.addAll(list);

                // The section here is built on the bookmarked-categories query itself. Its URL
                // comes from buildCategoriesUrl(displayedSections) in buildUrl.
                categorySection = new CategorySection(currentSection);
            } else {
                if (catId == vn.zaldalio.CategoryList.CAT_SEARCH_RESULT) {
                    // A search gets its own query built from catId and CAT_LATEST and labelled
                    // with the search-result title, in place of the one returned by
                    // getCategoryById.
                    currentSection = new vn.zaldalio.PostQuery(catId, vn.zaldalio.CategoryList.CAT_LATEST, getString(vn.zaldalio.R.string.txt_search_result));
                    displayedSections.add(currentSection);

                    categorySection = new CategorySection(currentSection);

                } else {
                    displayedSections.add(currentSection);
                    // For a normal category the category itself comes first, then the queries
                    // returned by getCategoriesByType for it; buildCategoriesUrl receives all of
                    // them.
                    moreSections = sectionRepository.getCategoriesByType(catId);

                    displayedSections.addAll(moreSections);
                    categorySection = new CategorySection(currentSection);
                }
            }
        } else {
            displayedSections.add(currentSection);
            categorySection = new CategorySection(currentSection);
        }

        // Only currentSection is registered, under its tag; the scroll listener looks sections up
        // by tag, so that tag must match what getTag returns later.
        adapter.addSection(currentSection.getTag(), categorySection);

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        // The layout manager is replaced on every build; setScrollEnabled acts on whichever one is
        // current.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page of every section once the list cannot scroll further down
                if (!recyclerView.canScrollVertically(1)) {
                    for (vn.zaldalio.PostQuery section 
                            : displayedSections) {
                        CategorySection cat = null;
                        try {
                            // Each displayed query is looked up by tag; the null check and the
                            // catch skip any tag that yields no CategorySection, and sections that
                            // reached their end are not asked again.
                            cat = (CategorySection) adapter.getSection(section.getTag());
                            if (cat != null && !cat.isEndReached()) cat.loadNextPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
        }
    }

    @Override
    public void onDestroyView() {
        // Sections are detached when the view is torn down so that a new onCreateView starts from
        // an empty adapter.
        adapter.removeAllSections();
        adapter.notifyDataSetChanged();
        super.onDestroyView();
    }

    // endregion

    // region Listeners

    @Override
    public void onRefresh() {

        // With the site unreachable the spinner started by the pull is stopped at once and nothing
        // is reloaded.
        if (!AppHelper.isSiteReachable()) {
            Toast.makeText(getContext(), getString(R.string.connect_error_message), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }

        try {
            // While a fetch is running (loading set in onPreExecute) the pull only stops its own
            // spinner, so no second first-page fetch overlaps the running one.
            if (!categorySection.loading)
                categorySection.reload();
            else
                refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * During the first load, reload runs from the CategorySection constructor before loadSections
     * creates layoutManager, so this call does nothing then; later calls lock or unlock scrolling
     * of the current list.
     */
    void setScrollEnabled(boolean enabled) {
        if (this.layoutManager != null)
            this.layoutManager.setScrollEnabled(enabled);
    }

    // endregion

    // region classes

    public interface SectionListener {
    }

    // region Header

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final private View view;
        final private TextView tag;
        final private ImageButton showMore;
        final private ImageButton bookmarkButton;
        /**
         * Bound to tvToggleExpand; onBindHeaderViewHolder uses it as the expand and collapse
         * toggle of the section.
         */
        final private ImageButton currentBookmarkButton;

        HeaderViewHolder(View v) {
            super(v);
            view = v.findViewById(vn.zaldalio.R.id.rootView);
            tag = v.findViewById(vn.zaldalio.R.id.tvTitle);
            showMore = v.findViewById(vn.zaldalio.R.id.tvRefresh);
            bookmarkButton = v.findViewById(vn.zaldalio.R.id.tvBookmark);
            currentBookmarkButton = v.findViewById(vn.zaldalio.R.id.tvToggleExpand);
        }

    }

    // endregion

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        final private View view;
        final private TextView tvMore;
        final private ProgressBar pb;
        FooterViewHolder(View v) {
            super(v);
            pb = v.findViewById(vn.zaldalio.R.id.progressBarMore);
            tvMore = v.findViewById(vn.zaldalio.R.id.tvSeeMore);
            view = v;
        }
    }

    private class PostViewHolder extends RecyclerView.ViewHolder {

        // LinearLayout containing ad view
        // Ad view will be added inside this layout
        private final LinearLayout adContainer;

        // Text view displaying the categories that this post belongs to
        private final TextView tvCategories;

        // Text view displaying the title of the post
        private final TextView tvHeader;

        // Text view displaying the date the post is published
        private final TextView tvDate;

        // Text view displaying the author of the post
        private final TextView tvAuthor;

        // Image view for displaying the cover photo of the post
        private final ImageView ivItem;
        private final View view;

        //  Progress bar to show the status of the loading image
        private final ProgressBar progressBarImg;

        PostViewHolder(View v) {
            super(v);
            view = v;
            tvCategories = v.findViewById(vn.zaldalio.R.id.tvCategories);
            ivItem = v.findViewById(vn.zaldalio.R.id.item_img);
            tvHeader = v.findViewById(vn.zaldalio.R.id.tvHeader);
            tvDate = v.findViewById(vn.zaldalio.R.id.tvDate);
            tvAuthor = v.findViewById(vn.zaldalio.R.id.tvAuthor);
            progressBarImg = v.findViewById(vn.zaldalio.R.id.progressBarImg);
            adContainer = (LinearLayout) v.findViewById(vn.zaldalio.R.id.adContainer);
        }
    }

    private class FailedViewHolder extends RecyclerView.ViewHolder {
        final private View view;

        FailedViewHolder(View v) {
            super(v);
            view = v.findViewById(vn.zaldalio.R.id.rootView);
        }
    }

    /**
     * One block of the list: a header with title and buttons, the posts of one query, a footer
     * spinner and a failed view. It keeps the posts, the paging flags and the expanded state, and
     * starts PostFetchTask for each page.
     */
    private class CategorySection extends vn.zaldalio.SectionedRecyclerViewAdapter.Section {
        final PostQuery query;
        /**
         * Replaced in the constructor by the query's own list; page one clears and refills it,
         * later pages append to it, all on the UI thread.
         */
        List<vn.zaldalio.Article> posts = new ArrayList<>();
        /**
         * Saved when the footer is bound so hideLoading can hide it after a fetch; it stays null
         * until the footer is bound.
         */
        ProgressBar footerProg;

        /**
         * True from onPreExecute until onLoadFinished; loadNextPage and onRefresh check it so that
         * one fetch runs at a time.
         */
        boolean loading = false;
        /**
         * When false getContentItemsTotal reports no items, so the posts are hidden while the
         * header stays.
         */
        boolean expanded = true;
        /**
         * Set when the server answers 400 or a later page adds nothing to a non-empty list; it
         * stops paging and hides the footer, and reload clears it.
         */
        boolean endReached = false;
        boolean first = false;

        CategorySection(vn.zaldalio.PostQuery query) {
            super(vn.zaldalio.SectionedRecyclerViewAdapter.SectionParameters.builder()
                    .itemResourceId(vn.zaldalio.R.layout.fragment_section_home_item)
                    .headerResourceId(vn.zaldalio.R.layout.fragment_section_home_header)
                    .footerResourceId(vn.zaldalio.R.layout.fragment_section_home_footer)
                    .failedResourceId(vn.zaldalio.R.layout.fragment_section_home_failed)
                    .loadingResourceId(vn.zaldalio.R.layout.fragment_section_home_loading).build());

            this.query = query;
            // Posts already held by the query are reused instead of fetched again.
            posts = query.getPosts();
            if (posts.size() > 0) {
                // The page is derived from what is held, with integer division: 25 posts at 10 per
                // page give page 2, so the next loadNextPage asks for page 3.
                query.setPage(posts.size() / query.getPerPage());
                notifyAdapterChanged();
            } else reload();
        }

        // Start loading the first page of posts
        // @endReached is a flag judging whether the current query endReached its last page
        private void reload() {
            // Clears, locks scrolling and shows the spinner before the fetch; the task's UI-thread
            // code and onLoadFinished undo these.
            clearPosts();
            this.endReached = false;
            refreshLayout.setRefreshing(true);
            setScrollEnabled(false);

            // Page one makes the task's merge replace the posts instead of appending.
            query.setPage(1);
            String url = buildUrl();
            // A null URL only comes from bookmarked posts with none set; showEmptyMessage then
            // stops the spinner and unlocks scrolling in place of the task.
            if (url == null) showEmptyMessage();
            else new PostFetchTask(url).execute();
        }

        // Start loading the next page of posts
        private void loadNextPage() {
            // Pull-to-refresh is disabled while a page loads and re-enabled in the task's finally
            // block. No second page starts while a fetch is running.
            if (!this.endReached && !loading) {
                // Pull-to-refresh stays off until the merge runnable in doInBackground's finally
                // turns it back on.
                refreshLayout.setEnabled(false);
                // The page is advanced before the URL is built, since buildUrl reads it through
                // the query; onLoadFinished steps it back if the fetch fails.
                query.setPage(query.getPage() + 1);
                String url = buildUrl();
                if (url == null) showEmptyMessage();
                else new PostFetchTask(url).execute();
            }
        }

        private void notifyAdapterChanged() {
            try {
                // Posted to the UI thread because the constructor may run before the view is
                // attached; if getActivity() returns null the NullPointerException is caught and
                // the notify is skipped.
                SectionHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {

            }
        }

        /**
         * The posts are cleared and redrawn; the finally block always releases the spinner and
         * scroll lock set by reload, even if the toast or notify throws.
         */
        private void showEmptyMessage() {
            try {
                Toast.makeText(SectionHomeFragment.this.getContext(), SectionHomeFragment.this.getString(R.string.no_post_bookmarked), Toast.LENGTH_SHORT).show();
                posts.clear();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                refreshLayout.setRefreshing(false);
                setScrollEnabled(true);
            }
        }

        /**
         * Returns this section to the anonymous listeners below, where a bare this would be the
         * listener itself.
         */
        private CategorySection getSection() {
            return this;
        }

        /**
         * Picks the URL builder from the query type; only bookmarked posts can yield null, when no
         * post flag is set.
         */
        private String buildUrl() {

            if (query.getType() == vn.zaldalio.CategoryList.CAT_BOOKMARKED_POSTS) {
                Map<String, ?> map = AppHelper.getAllPreferences(postPrefs);
                String ids = "";
                // Joins every true post flag into a comma list. Example: "bookmark_posts5" and
                // "bookmark_posts9" set to true give "5,9," and after the trim "5,9"; the order
                // follows the map's iteration order.
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    if (entry.getKey().contains("bookmark_posts")) {
                        if (postPrefs.getBoolean(entry.getKey(), false)) {
                            ids += entry.getKey().replace("bookmark_posts", "") + ",";
                        }
                    }
                }

                if (ids.length() == 0) return null;

                // Remove the last comma if it presents in the string
                if (ids.length() > 1)
                    ids = ids.substring(0, ids.length() - 1);

                return query.buildIncludeUrl(ids);
            } else if (query.getType() == vn.zaldalio.CategoryList.CAT_SEARCH_RESULT) {
                return query.buildSearchUrl(searchString);
            } else if (query.getType() == vn.zaldalio.CategoryList.CAT_POPULAR) {
                return query.buildUrl();
            } else  if (query.getType() == vn.zaldalio.CategoryList.CAT_LATEST) {
                return query.buildUrl();
            } else return query.buildCategoriesUrl(displayedSections);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View v) {
            return new PostViewHolder(v);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // Disable this icons if this current view is loaded from ViewPostActivity
            if (SectionHomeFragment.this.getActivity() instanceof ViewPostActivity) {
                headerHolder.currentBookmarkButton.setVisibility(View.GONE);
            }

            // The icon reflects the flag stored for this query's type, which is the same id that
            // toggleCategoryBookmark writes.
            if (isCategoryBookmarked(query.getType())) headerHolder.bookmarkButton.setImageDrawable(SectionHomeFragment.this.getResources().getDrawable(vn.zaldalio.R.drawable.ic_bookmark_black_24dp));
            else headerHolder.bookmarkButton.setImageDrawable(SectionHomeFragment.this.getResources().getDrawable(vn.zaldalio.R.drawable.ic_bookmark_border_black_24dp));

            // The bookmark button is hidden when the current section's type is zero or below,
            // except for the bookmarked-categories view, where it is used to unbookmark.
            if (currentSection.getType() <= 0 && currentSection.getType() != vn.zaldalio.CategoryList.CAT_BOOKMARKED_CATEGORIES)
                headerHolder.bookmarkButton.setVisibility(View.GONE);

            headerHolder.tag.setText(query.getTag());
            headerHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Bound to tvRefresh; a tap reloads this section from page one.
            headerHolder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSection().reload();
                }
            });

            headerHolder.currentBookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips expanded, swaps the arrow icon and redraws; getContentItemsTotal then
                    // reports zero or all posts.
                    expanded = !expanded;
                    headerHolder.currentBookmarkButton.setImageDrawable(expanded ? SectionHomeFragment.this.getResources().getDrawable(vn.zaldalio.R.drawable.ic_keyboard_arrow_up_black_24dp) : SectionHomeFragment.this.getResources().getDrawable(vn.zaldalio.R.drawable.ic_keyboard_arrow_down_black_24dp));
                    adapter.notifyDataSetChanged();
                }
            });

            headerHolder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleCategoryBookmark returns the new state: true shows the filled icon,
                    // false the outline icon.
                    if (toggleCategoryBookmark(query.getType())) {
                        headerHolder.bookmarkButton.setImageDrawable(SectionHomeFragment.this.getResources().getDrawable(vn.zaldalio.R.drawable.ic_bookmark_black_24dp));

                        Toast.makeText(SectionHomeFragment.this.getContext(), SectionHomeFragment.this.getString(R.string.msg_bookmarked) + " " + query.getTag(), Toast.LENGTH_SHORT).show();
                    } else {
                        headerHolder.bookmarkButton.setImageDrawable(SectionHomeFragment.this.getResources().getDrawable(vn.zaldalio.R.drawable.ic_bookmark_border_black_24dp));

                        Toast.makeText(SectionHomeFragment.this.getContext(), SectionHomeFragment.this.getString(R.string.msg_unbookmarked) + " " + query.getTag(), Toast.LENGTH_SHORT).show();

                        // In the bookmarked-categories view an unbookmarked category leaves the
                        // list at once, both from the adapter and from displayedSections, so
                        // paging and URL building stop including it.
                        if (currentSection.getType() == vn.zaldalio.CategoryList.CAT_BOOKMARKED_CATEGORIES) {
                            adapter.removeSection(getSection());
                            displayedSections.remove(query);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PostViewHolder itemHolder = (PostViewHolder) holder;

            // The position is relative to this section's items, as the posts list index.
            final vn.zaldalio.Article article = posts.get(position);

            // Posts with id 0 are skipped and nothing is bound to their holder.
            if (article.getId() != 0) {

                String title = article.getTitle();
                itemHolder.tvHeader.setText(AppHelper.fromHtml(title));
                itemHolder.tvDate.setText(AppHelper.prettyTime.format(article.getDate()));
                // The author line shows the article's summary text after the author label.
                itemHolder.tvAuthor.setText(String.format("%s: %s", SectionHomeFragment.this.getResources().getString(R.string.txt_author), article.getSummary()));

                // Loading categories for this article
                List<vn.zaldalio.PostQuery> articleCategories =
                        sectionRepository.getCategoriesByIds(
                                article.getCategoryIds());

                String categoriesText = "";
                // Tags are trimmed and joined with ", ", e.g. "News " and "Sport" give "News,
                // Sport".
                for (vn.zaldalio.PostQuery category : articleCategories) {
                    categoriesText += category.getTag().trim();
                    if (articleCategories.indexOf(category) < articleCategories.size() - 1) categoriesText += ", ";
                }
                itemHolder.tvCategories.setText(categoriesText);
                // The post id is the transition name of the title, e.g. id 42 gives "42".
                ViewCompat.setTransitionName(itemHolder.tvHeader, "" + article.getId());

                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // An empty list at tap time means a reload has cleared it, so the tap only
                        // shows a refreshing toast instead of opening a post.
                        if (posts.size() == 0) {
                            try {
                                SectionHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SectionHomeFragment.this.getContext(), SectionHomeFragment.this.getString(R.string.txt_refreshing), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception ignored) {

                            }
                        } else {
                            // Inside ViewPostActivity the current screen is finished and a new one
                            // is started with the post passed as the "post" parcelable and with a
                            // fade; elsewhere only the static currentPost carries the post and the
                            // bundle stays empty.
                            if (SectionHomeFragment.this.getActivity() instanceof ViewPostActivity) {
                                SectionHomeFragment.this.getActivity().finish();
                                Bundle bundle = new Bundle();
                                ViewPostActivity.currentPost = posts.get(position);
                                Intent intent = new Intent(SectionHomeFragment.this.getActivity(), ViewPostActivity.class);

                                bundle.putParcelable("post", posts.get(position));
                                intent.putExtras(bundle);
                                SectionHomeFragment.this.startActivity(intent);
                                SectionHomeFragment.this.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                Bundle bundle = new Bundle();
                                ViewPostActivity.currentPost = posts.get(position);
                                Intent intent = new Intent(SectionHomeFragment.this.getActivity(), ViewPostActivity.class);

                                intent.putExtras(bundle);
                                SectionHomeFragment.this.startActivity(intent);
                                SectionHomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                            }
                        }
                    }
                });

                // The link is used as the image URL only when it starts with "http"; otherwise the
                // article's image URL is loaded.
                String currentImg = posts.get(position).getLink();
                if (currentImg.indexOf("http") != 0) currentImg = article.getImageUrl();

                try {
                    // resize(320, 0) scales the image to 320 pixels wide and lets Picasso keep the
                    // aspect ratio for the height.
                    com.squareup.picasso.Picasso.get().load(currentImg)
                            .error(SectionHomeFragment.this.getResources().getDrawable(R.drawable.img_404))
                            .resize(320, 0)
                            .into(itemHolder.ivItem,
                                    new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            itemHolder.progressBarImg.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // On failure the article's own image URL is tried
                                            // through loadImage, which hides the progress bar
                                            // whatever the outcome.
                                            String defaultImage = article.getImageUrl();

                                            loadImage(defaultImage, itemHolder.ivItem, itemHolder.progressBarImg);
                                        }
                                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Last image attempt: loads the URL into the view, shows img_404 on error and hides the
         * progress bar on success and on error alike.
         */
        void loadImage(String url, ImageView iv, final ProgressBar pb) {
            try {
                com.squareup.picasso.Picasso.get().load(url)
                        .error(SectionHomeFragment.this.getResources().getDrawable(R.drawable.img_404))
                        .resize(320, 0)
                        .into(iv,
                                new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        pb.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        pb.setVisibility(View.GONE);
                                    }
                                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isEndReached() {
            return this.endReached;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View v) {
            return new HeaderViewHolder(v);
        }

        public void clearPosts() {
            posts.clear();
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerProg = footerHolder.pb;

            // The footer always shows its spinner while more pages may come; once endReached is
            // set the whole footer is hidden.
            footerHolder.pb.setVisibility(View.VISIBLE);
            footerHolder.tvMore.setVisibility(View.GONE);
            if (getSection().isEndReached())
                footerHolder.view.setVisibility(View.GONE);
        }

        @Override
        public int getContentItemsTotal() {
            // A collapsed section reports no items, so the adapter draws only its header and
            // footer.
            return expanded ? posts.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View v) {
            return new FooterViewHolder(v);
        }

        @Override
        public void onBindFailedViewHolder(RecyclerView.ViewHolder holder) {
            final FailedViewHolder failedHolder = (FailedViewHolder) holder;
            // A tap on the failed view retries page one, but only when AppHelper reports the site
            // reachable.
            failedHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppHelper.isSiteReachable()) {
                        Toast.makeText(SectionHomeFragment.this.getContext(), SectionHomeFragment.this.getString(R.string.connect_error_message), Toast.LENGTH_SHORT).show();
                    } else {
                        reload();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getFailedViewHolder(View v) {
            return new FailedViewHolder(v);
        }

        /**
         * The task is an inner class holding this section and the fragment, so it keeps both alive
         * until it finishes.
         */
        @SuppressLint("StaticFieldLeak")
        public class PostFetchTask extends AsyncTask<Void, Void, Boolean> {
            private String url;
            private String jsonString;

            private PostFetchTask(String url) {
                this.url = url;
            }

            @Override
            protected void onPreExecute() {
                // Set before the request, cleared in onLoadFinished. onRefresh reads it to avoid starting
                // a second reload.
                loading = true;

                try {
                    // Errors are swallowed so that a fragment detached from its activity does not
                    // crash the fetch start.
                    SectionHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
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

            @Override
            protected Boolean doInBackground(Void... params) {

                // The local zone's raw offset is added to each parsed GMT date below.
                TimeZone tz = TimeZone.getDefault();
                Article post;
                final List<vn.zaldalio.Article> postList = new ArrayList<>();
                boolean errorOccurred = false;
                Exception error = null;

                try {
                    // ignoreContentType lets Jsoup return a JSON body; HTTP errors throw and reach
                    // the outer catch, where status 400 is handled later.
                    jsonString = Jsoup.connect(url)
                            .method(org.jsoup.Connection.Method.GET)
                            .ignoreContentType(true).execute().body();

                    int length;
                    // The body must be a JSON array of post objects; anything else throws and the
                    // whole page counts as failed.
                    JSONArray array = new JSONArray(jsonString);
                    for (int i = 0; i < array.length(); i++) {
                        // Each post is parsed on its own: a missing field or a parse error skips
                        // only that post, for example when "categories" is absent and optJSONArray
                        // returns null.
                        try {
                            JSONObject current = array.getJSONObject(i);

                            int id = current.getInt("id");
                            JSONArray categoryIdsObj = current.optJSONArray("categories");

                            int[] categoryIds = new int[categoryIdsObj.length()];

                            for (int j = 0; j < categoryIdsObj.length(); j++) {
                                categoryIds[j] = categoryIdsObj.optInt(j);
                            }

                            String postTitle = current.getJSONObject("title").getString("rendered");
                            String summary = current.getJSONObject("content").getString("rendered");
                            String topicUrl = current.getString("link");

                            String date = current.getString("date_gmt");

                            // The raw offset is added to the GMT time, e.g. a zone at GMT+7 adds
                            // 25,200,000 ms; daylight saving is not part of getRawOffset.
                            long gmtDate = AppHelper.isoDateFormat.parse(date).getTime() + tz.getRawOffset();

                            String imageUrl = defaultImageUri.toString();

                            JSONObject embedded = current.getJSONObject("_embedded");
                            JSONArray featuredMedia = embedded.optJSONArray("wp:featuredmedia");

                            // A post without featured media keeps the default URI, which the
                            // iframe check below then looks for.
                            try {
                                imageUrl = featuredMedia.getJSONObject(0).getString("source_url");
                            } catch (Exception ignored) {

                            }

                            String author = "";

                            try {
                                author = embedded.optJSONArray("author").getJSONObject(0).getString("name");
                            } catch (Exception ignored) {

                            }

                            // If the content has an iframe and no featured image was found, the
                            // iframe's src is given to getYoutubeThumbnail for the image.
                            org.jsoup.nodes.Element youtubeElement = Jsoup.parse(summary).selectFirst("iframe");

                            if (youtubeElement != null && imageUrl.equalsIgnoreCase(defaultImageUri.toString())) {
                                String src = youtubeElement.attr("src");

                                if (src != null) {
                                    imageUrl = AppHelper.getYoutubeThumbnail(src);
                                }

                            }

                            // A null from the thumbnail lookup falls back to the default URI, so
                            // imageUrl is never null here.
                            if (imageUrl == null)
                                imageUrl = defaultImageUri.toString();

                            // Only posts whose category ids are all known to sectionRepository are
                            // kept.
                            if (sectionRepository.hasAllCategories(categoryIds)) {
                                length = (postList.size() + posts.size()) % 5;

                                FragmentActivity activity = SectionHomeFragment.this.getActivity();
                                boolean shouldLoadPost = true;
                                // Inside ViewPostActivity the post being viewed there is left out
                                // of the list.
                                if (activity instanceof ViewPostActivity) {
                                    if (((ViewPostActivity) activity).getPost().getId() == id) {
                                        shouldLoadPost = false;
                                    }
                                }

                                if (shouldLoadPost) {
                                    post = new Article(id, categoryIds, postTitle, imageUrl, new Date(gmtDate), summary, author, topicUrl);

                                    try {
                                        // The optional "customs" object adds extra fields; a post
                                        // without it is still kept.
                                        post.loadFromJson(current.getJSONObject("customs"));
                                    } catch (Exception ignored) {
                                    }
                                    postList.add(post);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // posts is modified only on the UI thread, in the finally block, which then
                    // notifies the adapter.
                    return true;
                } catch (Exception e) {
                    errorOccurred = true;
                    error = e;
                    e.printStackTrace();

                    return false;
                } finally {
                    // This runs on success and failure alike. The runnable is queued on the UI
                    // thread before doInBackground returns, so the merge happens ahead of
                    // onPostExecute and onLoadFinished.
                    try {
                        final boolean finalErrorOccurred = errorOccurred;
                        final Exception cause = error;
                        SectionHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!finalErrorOccurred) {
                                    // Page one replaces the posts, later pages append. Example: 10
                                    // posts held and a page 2 with 10 more gives 20; a failed
                                    // fetch leaves the posts untouched.
                                    if (query.getPage() == 1) {
                                        posts.clear();
                                    }
                                    posts.addAll(postList);
                                    query.setPosts(posts);
                                }
                                adapter.notifyDataSetChanged();
                                // Re-enables pull-to-refresh, which loadNextPage turned off.
                                refreshLayout.setEnabled(true);
                                if (finalErrorOccurred) {
                                    // Status 400 means there are no more pages for this query
                                    if (cause instanceof org.jsoup.HttpStatusException && ((org.jsoup.HttpStatusException) cause).getStatusCode() == 400) {
                                        Toast.makeText(SectionHomeFragment.this.getContext(), query.getTag() + " " + SectionHomeFragment.this.getString(R.string.no_more), Toast.LENGTH_SHORT).show();

                                        endReached = true;
                                    } else
                                        Toast.makeText(SectionHomeFragment.this.getContext(), query.getTag() + " " + SectionHomeFragment.this.getString(R.string.error_loading_data), Toast.LENGTH_SHORT).show();
                                } else if (postList.isEmpty() && !posts.isEmpty()) {

                                    Toast.makeText(SectionHomeFragment.this.getContext(), query.getTag() + " " + SectionHomeFragment.this.getString(R.string.no_more), Toast.LENGTH_SHORT).show();

                                    endReached = true;
                                }
                            }
                        });

                    } catch (Exception ignored) {

                    }

                    // Stops the spinner and the footer progress; a footer that was never bound
                    // leaves footerProg null and the inner catch absorbs the error.
                    hideLoading();
                }
            }

            void hideLoading() {
                try {
                    SectionHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                refreshLayout.setRefreshing(false);
                                footerProg.setVisibility(View.GONE);
                            } catch (Exception ignored) {

                            }
                        }
                    });
                } catch (Exception ignored) {

                }
            }

            /**
             * Called from onPostExecute on the UI thread: it clears loading, unlocks scrolling and
             * sets the section state.
             */
            protected void onLoadFinished(Boolean result) {

                loading = false;

                setScrollEnabled(true);

                if (!result) {
                    // A failed later page rolls the page back so the next scroll asks for the same
                    // page again. Example: page 3 fails, the page becomes 2, and the next
                    // loadNextPage requests 3 again.
                    if (query.getPage() > 1) {
                        query.setPage(query.getPage() - 1);
                    }

                    // The failed view is shown only when the first page failed with nothing to
                    // show; a failed later page keeps the loaded posts on screen.
                    if (query.getPage() == 1 && posts.size() == 0)
                        getSection().setState(vn.zaldalio.SectionedRecyclerViewAdapter.Section.State.FAILED);
                } else getSection().setState(vn.zaldalio.SectionedRecyclerViewAdapter.Section.State.LOADED);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onLoadFinished(result);
            }
        }
    }
}

// endregion
