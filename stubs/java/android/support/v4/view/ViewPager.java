package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager (an AAR that Maven cannot put on a class path).
 * Each page of the adapter gets a frame; only the current one is visible. setCurrentItem or a
 * horizontal finger swipe changes the page and tells the listeners.
 */
public class ViewPager extends FrameLayout {
    /** Page-change listener. */
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** The page at position is now selected. */
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private final int touchSlop;
    private int currentItem;
    private float downX;
    private float downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        removeAllViews();
        pages.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            View content = adapter.instantiateItem(page, i);
            if (content != null) {
                page.addView(content);
            }
        }
        currentItem = Math.max(0, Math.min(currentItem, pages.size() - 1));
        showCurrent();
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored in this stub, while the support pager clamps them to the
        // first or last page.
        if (item < 0 || item >= pages.size()) {
            return;
        }
        boolean changed = item != currentItem;
        currentItem = item;
        // Pages switch at once with no scroll animation, and listeners never get onPageScrolled or
        // onPageScrollStateChanged, unlike the support pager.
        showCurrent();
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Every page is kept alive here, so there is no limit to apply. */
    public void setOffscreenPageLimit(int limit) {
    }

    /** Adds a page-change listener. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void showCurrent() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        float dx = Math.abs(event.getX() - downX);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop
                && dx > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The page changes only on release and by distance alone, while the support pager
                // drags the page with the finger and also uses fling velocity.
                float dx = event.getX() - downX;
                if (dx < -touchSlop) {
                    setCurrentItem(currentItem + 1);
                } else if (dx > touchSlop) {
                    setCurrentItem(currentItem - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
