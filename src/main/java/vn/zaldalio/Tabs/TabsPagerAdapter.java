package vn.zaldalio.Tabs;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by a list; a fragment's position is the order in which it was added.
 */
public class TabsPagerAdapter
        extends q {

    private final List<g> fragments = new ArrayList<>();

    public TabsPagerAdapter(l fm) {
        super(fm);
    }

    /**
     * Returns -1 for a fragment that was never added.
     */
    public int indexOfFragment(g f) {
        return fragments.indexOf(f);
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(g fragment) {
        if (fragment.m()) return;
        fragments.add(fragment);
    }
}
