/*
 * Feeds a ViewPager from an ordered list of fragments, read by position in getItem and getCount.
 */
package vn.zaldalio.Tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter
        extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int indexOfFragment(Fragment f) {
        return fragments.indexOf(f);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * A fragment already attached is skipped, but one not yet attached is appended again even if
     * it is already in the list.
     */
    public void addFragment(Fragment fragment) {
        if (fragment.isAdded()) return;
        fragments.add(fragment);
    }
}
