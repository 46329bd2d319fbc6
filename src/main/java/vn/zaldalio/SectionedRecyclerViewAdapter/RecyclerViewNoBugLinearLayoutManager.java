/*
 * Scrolling starts enabled; setScrollEnabled(false) forces canScrollVertically to false, and true
 * only restores the normal answer.
 */
package vn.zaldalio.SectionedRecyclerViewAdapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical layout manager whose scrolling can be turned off while a page loads.
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold; while this returns false, RecyclerView does no vertical drag scrolling.
        return scrollEnabled && super.canScrollVertically();
    }
}
