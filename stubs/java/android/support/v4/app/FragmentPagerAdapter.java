package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter: getItem(position) gives a page's
 * fragment, getCount() the page count; the pager asks it to make each page's view.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Attaches the page's fragment and returns its view, for the pager to show in container. */
    public View instantiateItem(ViewGroup container, int position) {
        // getItem runs on every call in this stub, while the support adapter reuses the fragment
        // it has already added for that page.
        return manager.attach(getItem(position), container);
    }
}
