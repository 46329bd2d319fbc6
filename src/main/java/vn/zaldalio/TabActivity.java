/*
 * Hosts three fragments (home, video and a category menu) in a ViewPager that stays in step with a
 * bottom navigation bar both ways. Tapping an item moves the pager to that fragment's adapter
 * index, and selecting a page checks the menu item at the same position. It also loads a banner ad
 * and has methods to start or cancel a 15-minute repeating alarm that broadcasts to
 * PullNewsReceiver. onCreate must look up the views before setupPager, because the pager and the
 * navigation listener use them.
 */
package vn.zaldalio;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import vn.zaldalio.Tabs.CategoryPostsFragment;
import vn.zaldalio.Tabs.HomeTabFragment;
import vn.zaldalio.Tabs.TabsPagerAdapter;
import vn.zaldalio.Tabs.VideoTabFragment2;
import vn.zaldalio.news.PullNewsReceiver;
import vn.zaldalio.news.PullNewsService;

public class TabActivity extends android.support.v7.app.AppCompatActivity implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    BottomNavigationView bottomNavigation;

    TabsPagerAdapter pagerAdapter;

    HomeTabFragment homeFragment;
    CategoryPostsFragment menuFragment;
    VideoTabFragment2 videoFragment;

    MenuItem selectedItem;
    SearchView searchView;

    private AdView adView;

    /**
     * Each case asks the adapter for the fragment's index instead of using a fixed number, so the
     * order of addFragment calls decides where each tab lands; returning true marks the item as
     * selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(pagerAdapter.indexOfFragment(homeFragment));
                    return true;
                case R.id.navigation_menu:
                    // A tap on the menu item while its page is already showing opens the
                    // fragment's menu; a tap from another page only switches pages.
                    if (viewPager.getCurrentItem() == pagerAdapter.indexOfFragment(menuFragment)) {
                        menuFragment.showMenu();
                    }
                    viewPager.setCurrentItem(pagerAdapter.indexOfFragment(menuFragment));
                    return true;
                case R.id.navigation_video:
                    viewPager.setCurrentItem(pagerAdapter.indexOfFragment(videoFragment));
                    return true;
                default:
                    return false;
            }
        }
    };

    private void setupPager() {
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        homeFragment = new HomeTabFragment();
        videoFragment = new VideoTabFragment2();
        menuFragment = new CategoryPostsFragment();

        // Pages end up as 0 home, 1 video, 2 menu. onPageSelected checks the menu item at the same
        // position, so the navigation menu must list its items in this order.
        pagerAdapter.addFragment(homeFragment);
        pagerAdapter.addFragment(videoFragment);
        pagerAdapter.addFragment(menuFragment);

        // With three pages, a limit of 2 keeps every page alive whichever one is shown; from page
        // 0, pages 1 and 2 are both kept.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name; Integer.MAX_VALUE puts no cap on how
        // many running services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        // The page position is used directly as the menu item index.
        bottomNavigation.getMenu().getItem(position).setChecked(true);
        selectedItem = bottomNavigation.getMenu().getItem(position);
    }

    public void scheduleUpdates() {
        // The alarm is set only when the service is not already running.
        if (!isServiceRunning(PullNewsService.class)) {
            Intent alarmIntent = new Intent(getApplicationContext(), PullNewsReceiver.class);
            // Request code 0 and an equal intent let cancelUpdates rebuild a matching
            // PendingIntent, which AlarmManager.cancel needs; FLAG_UPDATE_CURRENT reuses an
            // existing one and keeps it current.
            PendingIntent pending = PendingIntent.getBroadcast(TabActivity.this,
                    0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // alarm setup
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            long startTime = System.currentTimeMillis();
            // 15 * 1000 * 60 = 900,000 ms, which is 15 minutes.
            long updateInterval = (15 * 1000 * 60);
            // The first trigger is now. RTC_WAKEUP wakes the device, and the inexact repeat lets
            // the system batch deliveries, so the timing can drift.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, updateInterval, pending);
        }
    }

    public void cancelUpdates() {
        if (isServiceRunning(PullNewsService.class)) {
            stopService(new Intent(this, PullNewsService.class));
        }
        // The alarm would start the service again, so it is cancelled too.
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(TabActivity.this,
                0, new Intent(getApplicationContext(), PullNewsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }
    void setupAds() {
        // The ads SDK is initialized before any ad request is made.
        MobileAds.initialize(this, AppHelper.getAdAppId());
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.banner_container);
        LayoutInflater inflater = getLayoutInflater();
        View adsView = inflater.inflate(R.layout.ads_banner, adsLayout, false);
        adView = (AdView) adsView.findViewById(R.id.adViewRelease);
        // Clearing the container first means a repeated call leaves one banner, not several.
        adsLayout.removeAllViews();
        adsLayout.addView(adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.a_2() {

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                switch (errorCode) {
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // permitAll disables StrictMode's thread checks, so disk or network access on the main
        // thread is not flagged or stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        viewPager = (ViewPager) findViewById(R.id.tabPager);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);

        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        searchView = (SearchView) findViewById(R.id.search);

        // The pager is built before the ad so the tabs work even if the ad setup is slow.
        setupPager();
        setupAds();
    }
}
