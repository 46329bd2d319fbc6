/*
 * Builds the home screen, where two text tabs and a search box drive a pager of three
 * VideoTabFragment instances: one for popular posts, one for latest posts and one for search
 * results. onCreateView looks up the three categories from a CategoryList, registers the click,
 * query and focus listeners, and then calls setupViewPager. setupViewPager needs those categories
 * already loaded, because it writes each fragment's cat_id argument from them. A tab click
 * restyles the labels and moves the pager. Submitting a query moves to the search page and passes
 * the text to that fragment's search method.
 */
package vn.zaldalio.Tabs;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import vn.zaldalio.CategoryList;
import vn.zaldalio.PostQuery;
import vn.zaldalio.R;

/**
 * Home fragment holds the hot, new and search tab fragments
 * and switches between them with a hidden ViewPager.
 */

public class HomeTabFragment extends Fragment implements ViewPager.OnPageChangeListener {
    NonSwipeableViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    TextView hotTab;
    TextView newTab;
    SearchView searchView;

    VideoTabFragment hotFragment, newFragment, searchFragment;
    PostQuery latestCategory, popularCategory, searchResultCategory;

    CategoryList categoryProvider;

    String searchQuery;

    /**
     * Maps a fragment to its page through the adapter's index, so the adding order in
     * setupViewPager decides which page opens: hot is 0, new is 1 and search is 2.
     */
    private void selectTab(VideoTabFragment fragment) {
        viewPager.setCurrentItem(pagerAdapter.indexOfFragment(fragment));
    }

    // Setup ViewPager and set its adapter
    @SuppressLint("ClickableViewAccessibility")
    private void setupViewPager() {
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On the first touch the pager asks its parents not to intercept the gesture.
                // Returning false still lets the pager handle the event itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN && view instanceof ViewGroup) {
                    ((ViewGroup) view).requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(this);

        pagerAdapter = new TabsPagerAdapter(getActivity().getSupportFragmentManager());
        Bundle cat1 = new Bundle();
        // cat1 holds the CAT_SEARCH_RESULT category, so it goes to searchFragment,
        // the only tab where search() refreshes.
        cat1.putInt("cat_id", searchResultCategory.getType());
        Bundle cat2 = new Bundle();
        // The new tab lists the latest posts and the hot tab the popular ones.
        cat2.putInt("cat_id", latestCategory.getType());
        Bundle cat3 = new Bundle();
        cat3.putInt("cat_id", popularCategory.getType());
        searchFragment = new VideoTabFragment();
        newFragment = new VideoTabFragment();
        hotFragment = new VideoTabFragment();
        searchFragment.setArguments(cat1);
        newFragment.setArguments(cat2);
        hotFragment.setArguments(cat3);
        // The adding order fixes the page indexes that selectTab later looks up.
        pagerAdapter.addFragment(hotFragment);
        pagerAdapter.addFragment(newFragment);
        pagerAdapter.addFragment(searchFragment);

        // With three pages, a limit of 2 keeps every page alive from any current page. Each tab
        // therefore keeps its loaded list, and the search fragment exists when a query is
        // submitted.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the new tab, matching the bold label that onCreateView sets before calling this
        // method.
        viewPager.setCurrentItem(pagerAdapter.indexOfFragment(newFragment));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_frag_home, container, false);

        // Setup title in tabTextViews
        newTab = view.findViewById(R.id.btn_tin_moi);
        hotTab = view.findViewById(R.id.btn_tin_hot);
        searchView = view.findViewById(R.id.search);
        viewPager = view.findViewById(R.id.nested_viewpager);

        // Fetch the categories of the three tabs
        categoryProvider = new CategoryList(getContext());

        // All three categories must be loaded before setupViewPager runs, because it reads their
        // types into the fragment arguments.
        latestCategory = categoryProvider.getCategoryById(CategoryList.CAT_LATEST);
        popularCategory = categoryProvider.getCategoryById(CategoryList.CAT_POPULAR);
        searchResultCategory = categoryProvider.getCategoryById(CategoryList.CAT_SEARCH_RESULT);

        // Register interactions
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hotTab.setTypeface(null, Typeface.BOLD_ITALIC);
                newTab.setTypeface(null, Typeface.NORMAL);
                selectTab(hotFragment);
            }
        });

        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hotTab.setTypeface(null, Typeface.NORMAL);
                newTab.setTypeface(null, Typeface.BOLD_ITALIC);
                selectTab(newFragment);
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing
            }
        });
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // search() only acts on a fragment whose category is CAT_SEARCH_RESULT,
                        // which holds for searchFragment. Returning false leaves SearchView its
                        // default submit handling.
                        searchQuery = query;
                        selectTab(searchFragment);
                        searchFragment.search(searchQuery);
                        return false;
                    }
                });
        searchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // While the search box has focus, both tab labels are unbolded and hidden.
                        // Losing focus shows them again but does not restore the bold style on
                        // either label.
                        if (hasFocus) {
                            hotTab.setTypeface(null, Typeface.NORMAL);
                            newTab.setTypeface(null, Typeface.NORMAL);
                            hotTab.setVisibility(View.GONE);
                            newTab.setVisibility(View.GONE);
                        } else {
                            hotTab.setVisibility(View.VISIBLE);
                            newTab.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Show latest articles
        hotTab.setTypeface(null, Typeface.NORMAL);
        newTab.setTypeface(null, Typeface.BOLD_ITALIC);

        // Runs last because the click and query listeners above reach hotFragment, newFragment and
        // searchFragment, which are only assigned inside this call.
        setupViewPager();

        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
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
