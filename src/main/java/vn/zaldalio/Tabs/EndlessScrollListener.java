package vn.zaldalio.Tabs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that asks for the next page when the last item of a
 * {@link RecyclerView} becomes visible.
 */

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Calls onLoadMore on every scroll event where the last visible position is the last item, so
     * it can fire repeatedly while the end of the list stays visible.
     */
    public static String TAG = "a";

    private LinearLayoutManager layoutManager;
    int firstVisibleItem;

    public EndlessScrollListener(LinearLayoutManager llm) {
        this.layoutManager = llm;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        final int lastItem = layoutManager.findLastVisibleItemPosition();
        if (lastItem == layoutManager.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
