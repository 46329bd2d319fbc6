package android.support.v7.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's LinearLayoutManager: the visible positions of its
 * RecyclerView's rows, the item count, and scrolling to a row.
 */
public class LinearLayoutManager {
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** Whether a finger may scroll the list. */
    public boolean canScrollVertically() {
        return true;
    }

    /** First visible position, or -1. */
    public int findFirstVisibleItemPosition() {
        int top = recyclerView.getScrollY();
        for (int i = 0; i < recyclerView.rowCount(); i++) {
            if (recyclerView.row(i).getBottom() > top) {
                return i;
            }
        }
        return -1;
    }

    /** Last visible position, or -1. */
    public int findLastVisibleItemPosition() {
        int bottom = recyclerView.getScrollY() + recyclerView.getHeight();
        for (int i = recyclerView.rowCount() - 1; i >= 0; i--) {
            if (recyclerView.row(i).getTop() < bottom) {
                return i;
            }
        }
        return -1;
    }

    public int getItemCount() {
        return recyclerView.rowCount();
    }

    public void smoothScrollToPosition(final RecyclerView list, RecyclerView.State state, int position) {
        // This stub always brings the row's top, less its margin, to the list's top over 250 ms,
        // while the support manager scrolls only as far as needed to show the row.
        View row = list.row(position);
        int top = row == null ? 0 : row.getTop() - ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).topMargin;
        ValueAnimator scroll = ValueAnimator.ofInt(list.getScrollY(), top);
        scroll.setDuration(250);
        scroll.addUpdateListener(animation -> list.scrollTo(0, (Integer) animation.getAnimatedValue()));
        scroll.start();
    }
}
